// Stand-in for Titanium's ActiveTile (com.hrznstudio.titanium.block.tile): a tile holding inventories, tanks, bars and buttons.
package com.hrznstudio.titanium.block.tile;

import com.hrznstudio.titanium.api.IFactory;
import com.hrznstudio.titanium.api.client.IAsset;
import com.hrznstudio.titanium.api.client.IAssetType;
import com.hrznstudio.titanium.api.client.IScreenAddon;
import com.hrznstudio.titanium.block.BasicTileBlock;
import com.hrznstudio.titanium.block.RotatableBlock;
import com.hrznstudio.titanium.block.redstone.IRedstoneReader;
import com.hrznstudio.titanium.block.redstone.IRedstoneState;
import com.hrznstudio.titanium.client.screen.asset.IAssetProvider;
import com.hrznstudio.titanium.component.button.ButtonComponent;
import com.hrznstudio.titanium.component.fluid.FluidTankComponent;
import com.hrznstudio.titanium.component.fluid.MultiTankComponent;
import com.hrznstudio.titanium.component.inventory.InventoryComponent;
import com.hrznstudio.titanium.component.inventory.MultiInventoryComponent;
import com.hrznstudio.titanium.component.progress.MultiProgressBarHandler;
import com.hrznstudio.titanium.component.progress.ProgressBarComponent;
import com.hrznstudio.titanium.component.sideness.IFacingComponent;
import com.hrznstudio.titanium.container.BasicAddonContainer;
import com.hrznstudio.titanium.network.locator.LocatorFactory;
import com.hrznstudio.titanium.network.locator.instance.TileEntityLocatorInstance;
import com.hrznstudio.titanium.util.FacingUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

public abstract class ActiveTile<T extends ActiveTile<T>> extends BasicTile<T> implements MenuProvider, IRedstoneReader {
    private MultiInventoryComponent<T> multiInventoryComponent;
    private MultiTankComponent<T> multiTankComponent;
    private MultiProgressBarHandler<T> multiProgressBarHandler;
    private final List<ButtonComponent> buttons = new ArrayList<>();
    private final List<IFactory<? extends IScreenAddon>> guiAddons = new ArrayList<>();

    public ActiveTile(BasicTileBlock<T> base, BlockEntityType<?> blockEntityType, BlockPos pos, BlockState state) {
        super(base, blockEntityType, pos, state);
    }

    public abstract T getSelf();

    public void initClient() {
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && level.isClientSide) initClient();
    }

    public void addInventory(InventoryComponent<T> inventory) {
        if (multiInventoryComponent == null) multiInventoryComponent = new MultiInventoryComponent<>();
        multiInventoryComponent.add(inventory);
    }

    public void addProgressBar(ProgressBarComponent<T> progressBar) {
        if (multiProgressBarHandler == null) multiProgressBarHandler = new MultiProgressBarHandler<>();
        progressBar.setComponentHarness(getSelf());
        multiProgressBarHandler.add(progressBar);
    }

    public void addButton(ButtonComponent button) { buttons.add(button); }

    public List<ButtonComponent> getButtons() { return buttons; }

    public void addGuiAddonFactory(IFactory<? extends IScreenAddon> factory) { guiAddons.add(factory); }

    public List<IFactory<? extends IScreenAddon>> getScreenAddons() { return new ArrayList<>(guiAddons); }

    public MultiInventoryComponent<T> getMultiInventoryComponent() { return multiInventoryComponent; }

    public MultiTankComponent<T> getMultiTankComponent() { return multiTankComponent; }

    public IItemHandler getItemHandler(Direction side) {
        if (multiInventoryComponent == null) return null;
        return multiInventoryComponent.getCapabilityForSide(side == null ? null : FacingUtil.getFacingRelative(side, getFacingDirection()));
    }

    public void handleButtonMessage(int id, Player playerEntity, CompoundTag compound) {
        for (ButtonComponent button : buttons) {
            if (button.getId() == id) button.onServerClick(playerEntity, compound);
        }
    }

    public void syncObject(Object object) { markForUpdate(); }

    public void markComponentDirty() { markForUpdate(); }

    @Override
    public Component getDisplayName() { return Component.translatable(getBasicTileBlock().getDescriptionId()); }

    /** A right-click opens the tile's container, and its screen on the player's client. */
    @Override
    public ItemInteractionResult onActivated(Player playerIn, InteractionHand hand, Direction facing, double hitX, double hitY, double hitZ) {
        if (playerIn instanceof ServerPlayer player) player.openMenu(this, buffer -> LocatorFactory.writePacketBuffer(buffer, new TileEntityLocatorInstance(worldPosition)));
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    public AbstractContainerMenu createMenu(int menu, Inventory inventory, Player player) { return new BasicAddonContainer(this, new TileEntityLocatorInstance(worldPosition), menu); }

    /** The assets the tile's screen is drawn with: each type's default unless the tile gives its own. */
    public IAssetProvider getAssetProvider() {
        // Every asset type in this stub returns null from getDefaultAsset, so this provider gives
        // null for each asset; Titanium's own default provider returns its built-in GUI textures
        // instead.
        return new IAssetProvider() {
            @Override public <A extends IAsset> A getAsset(IAssetType<A> assetType) { return assetType.getDefaultAsset(); }
        };
    }

    @Override
    public IRedstoneState getEnvironmentValue(boolean strongPower, Direction direction) {
        int signal = level == null ? 0 : direction == null ? level.getBestNeighborSignal(worldPosition)
                : level.getSignal(worldPosition.relative(direction), direction);
        return () -> signal > 0;
    }

    public int getFacingHandlerWorkTime() { return 10; }

    public int getFacingHandlerWorkAmount() { return 4; }

    public Direction getFacingDirection() {
        if (getBasicTileBlock() instanceof RotatableBlock<?> rotatable
                && rotatable.getRotationType() != RotatableBlock.RotationType.NONE) {
            return getBlockState().getValue(rotatable.getRotationType().getProperties()[0]);
        }
        return Direction.NORTH;
    }

    public float getTitleYPos(float titleWidth, float screenWidth, float screenHeight, float guiWidth, float guiHeight) {
        return 6F;
    }

    @Override
    public void serverTick(Level level, BlockPos pos, BlockState state, T blockEntity) {
        super.serverTick(level, pos, state, blockEntity);
        if (multiProgressBarHandler != null) multiProgressBarHandler.update();
        if (level.getGameTime() % getFacingHandlerWorkTime() != 0) return;
        if (multiInventoryComponent != null) {
            for (InventoryComponent<T> inventory : multiInventoryComponent.getInventoryHandlers()) {
                if (inventory instanceof IFacingComponent facing) facing.work(level, pos, getFacingDirection(), getFacingHandlerWorkAmount());
            }
        }
        if (multiTankComponent != null) {
            for (FluidTankComponent<T> tank : multiTankComponent.getTanks()) {
                if (tank instanceof IFacingComponent facing) facing.work(level, pos, getFacingDirection(), getFacingHandlerWorkAmount());
            }
        }
    }
}
