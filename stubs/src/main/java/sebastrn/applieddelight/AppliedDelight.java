// Stand-in for Applied Delight's mod class (sebastrn.applieddelight): registers the ME cooking pot, a machine joining the AE2 grid beside it.
package sebastrn.applieddelight;

import appeng.block.AEBaseEntityBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import sebastrn.applieddelight.blockentity.MECookingPotBlockEntity;

public class AppliedDelight {
    public static final String MOD_ID = "applieddelight";
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);

    public static final DeferredHolder<Block, Block> ME_COOKING_POT = BLOCKS.register("me_cooking_pot", () -> new AEBaseEntityBlock(MECookingPotBlockEntity::new));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MECookingPotBlockEntity>> ME_COOKING_POT_BE =
            BLOCK_ENTITIES.register("me_cooking_pot", () -> BlockEntityType.Builder.of(MECookingPotBlockEntity::new, ME_COOKING_POT.get()).build(null));

    public AppliedDelight(IEventBus modBus) {
        ITEMS.register("me_cooking_pot", () -> new BlockItem(ME_COOKING_POT.get(), new Item.Properties()));
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
    }
}
