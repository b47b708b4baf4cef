/*
 * Adds a Craft button to the kitchen cook screen when the kitchen has a remote terminal, and keeps
 * it in step with the server. Rendering the button recomputes whether it is active. When the
 * recipe is not craftable locally, that asks the server with CfbKitchenCanQueuePayload, and the
 * reply arrives through applyAsk. The static fields hold that answer and the last recipe asked
 * about, and each screen init on a remote kitchen resets them. A shift-click marks the station
 * busy and blocks further shift requests until an answer clears the flag. While busy, the client
 * re-asks every 20 ticks and shows a note when the recipe waits on the external network.
 */
package velvelin.repindex.compat.cfb;

import java.util.ArrayList;
import java.util.List;

import net.blay09.mods.cookingforblockheads.client.gui.screen.KitchenScreen;
import net.blay09.mods.cookingforblockheads.crafting.RecipeWithStatus;
import net.blay09.mods.cookingforblockheads.menu.KitchenMenu;
import net.blay09.mods.cookingforblockheads.menu.slot.CraftableListingFakeSlot;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.Slot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import velvelin.repindex.client.ClientTomsCraftables;
import velvelin.repindex.network.CfbKitchenCanQueuePayload;
import velvelin.repindex.network.CfbKitchenCraftPayload;

/** Client Craft/Queue button plug-in for the CfB kitchen cook screen. */
@EventBusSubscriber(modid = "repindex", value = Dist.CLIENT)
public final class CfbKitchenQueueClient {
	/**
	 * The recipe last asked about. While it stays the same, no new question is sent unless the
	 * station is busy.
	 */
	private static ResourceLocation asked;
	/**
	 * The recipe the stored answer belongs to, and null until an answer arrives.
	 */
	private static ResourceLocation allowedFor;
	private static boolean allowed;
	private static boolean stackBusy;
	private static boolean externalWait;
	/**
	 * Player tick count at or after which a busy station may be asked again.
	 */
	private static int nextBusyAsk;
	/**
	 * Position of the external-wait note. A value of 0 makes the renderer use a screen-centred
	 * fallback.
	 */
	private static int noteX;
	private static int noteY;

	private CfbKitchenQueueClient() {
	}

	/** Stores the server's answer for one asked recipe. */
	public static void applyAsk(ResourceLocation recipe, boolean allow, boolean busy) {
		// Same as the full overload with an empty craft list, so externalWait becomes false.
		applyAsk(recipe, allow, busy, List.of());
	}

	public static void applyAsk(ResourceLocation recipe, boolean allow, boolean busy,
			List<String> crafts) {
		allowedFor = recipe;
		allowed = allow;
		stackBusy = busy;
		List<String> tomsReady = crafts == null ? List.of() : crafts;
		// EXTERNAL_FLAG is a marker inside the craft list and is removed before the list reaches
		// ClientTomsCraftables. For ["x", flag], externalWait becomes true and the list becomes
		// ["x"].
		externalWait = tomsReady.contains(CfbKitchenQueue.EXTERNAL_FLAG);
		if (externalWait) {
			List<String> stripped = new ArrayList<>(tomsReady);
			stripped.remove(CfbKitchenQueue.EXTERNAL_FLAG);
			tomsReady = stripped;
		}
		ClientTomsCraftables.replaceRecipe(tomsReady);
		// Repaint the matrix now that the answer has arrived.
		Minecraft mc = Minecraft.getInstance();
		if (mc.player != null
				&& mc.player.containerMenu instanceof KitchenMenu km) {
			CfbKitchenShow.paintMatrix(mc.player, km.getKitchen(), km, km.getSelectedRecipe());
		}
	}

	/** The menu is open on this recipe: ask up front if allowance exists for it. */
	public static void askSelected(ResourceLocation table) {
		if (table != null) {
			askIfNeeded(table);
		}
	}

	@SubscribeEvent
	public static void onScreenInit(ScreenEvent.Init.Post event) {
		if (!(event.getScreen() instanceof KitchenScreen screen)) {
			return;
		}
		if (!CfbKitchenQueue.hasRemote(Minecraft.getInstance().player, screen.getMenu().getKitchen())) {
			// The external-wait note is drawn on any kitchen screen, so it is reset here too.
			externalWait = false;
			return;
		}
		// Clears the state from any previous kitchen screen, so an answer for another recipe is
		// never reused.
		asked = null;
		allowedFor = null;
		allowed = false;
		stackBusy = false;
		externalWait = false;
		nextBusyAsk = 0;
		// Place the button below any buttons already in the same column.
		int x = screen.width / 2 + 87;
		int y = screen.height / 2 - 80;
		for (GuiEventListener child : screen.children()) {
			if (child instanceof Button b && b.getX() == x) {
				y = Math.max(y, b.getY() + 20);
			}
		}
		event.addListener(new CraftButton(screen, x, y));
		noteX = x;
		// The note sits 22 pixels below the 20-pixel-high button.
		noteY = y + 22;
	}

	@SubscribeEvent
	public static void onScreenRender(ScreenEvent.Render.Post event) {
		// Note shown while the recipe waits on the external network.
		if (!externalWait || !(event.getScreen() instanceof KitchenScreen screen)) {
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		if (mc.font == null) {
			return;
		}
		event.getGuiGraphics().drawString(mc.font,
				Component.translatable("gui.repindex.cfb.queue.external"),
				noteX > 0 ? noteX - 80 : screen.width / 2 - 60,
				noteY > 0 ? noteY : screen.height / 2 - 40,
				0xFFAA55, false);
	}

	/** Whether the server allowed queueing the selected recipe; asks if needed. */
	private static boolean canQueue(KitchenMenu menu) {
		// Returns the cached answer only when it belongs to the same recipe id. Until the reply
		// arrives it returns false, and a later frame picks up the answer.
		RecipeWithStatus recipe = selected(menu);
		if (recipe == null) {
			return false;
		}
		ResourceLocation recipeId = tableRecipe(recipe);
		askIfNeeded(recipeId);
		return allowed && recipeId.equals(allowedFor);
	}

	/**
	 * For a new recipe id, the stored answer is dropped and one question is sent. For the same id,
	 * a question is sent only while busy and once nextBusyAsk is reached. Without a player, now is
	 * 0.
	 */
	private static void askIfNeeded(ResourceLocation recipeId) {
		int now = Minecraft.getInstance().player == null
				? 0 : Minecraft.getInstance().player.tickCount;
		if (recipeId.equals(asked)) {
			// While the station is busy, re-ask at most once every 20 ticks.
			if (stackBusy && now >= nextBusyAsk) {
				nextBusyAsk = now + 20;
				PacketDistributor.sendToServer(new CfbKitchenCanQueuePayload(recipeId));
			}
			return;
		}
		asked = recipeId;
		allowed = false;
		allowedFor = null;
		nextBusyAsk = now + 20;
		PacketDistributor.sendToServer(new CfbKitchenCanQueuePayload(recipeId));
	}

	/**
	 * Called every frame from renderWidget, which is what drives the asking.
	 */
	private static boolean canCraft(KitchenMenu menu) {
		RecipeWithStatus recipe = selected(menu);
		if (recipe == null) {
			return false;
		}
		// Keep the answer fresh while the station is busy.
		if (stackBusy) {
			askIfNeeded(tableRecipe(recipe));
		}
		// Craftable from the kitchen, or queueable through the server.
		return recipe.canCraft() || canQueue(menu);
	}

	/**
	 * Maps the listed recipe id through CfbKitchenFeasts when a player exists, and otherwise uses
	 * it unchanged. A null craftable gives null.
	 */
	private static ResourceLocation tableRecipe(RecipeWithStatus craftable) {
		LocalPlayer player = Minecraft.getInstance().player;
		if (craftable == null) {
			return null;
		}
		if (player == null) {
			return craftable.recipeId();
		}
		return CfbKitchenFeasts.tableRecipe(player.level(), craftable.recipeId());
	}

	/**
	 * Falls back to the selected listing slot when the menu reports no selected recipe.
	 */
	private static RecipeWithStatus selected(KitchenMenu menu) {
		RecipeWithStatus selected = menu.getSelectedRecipe();
		if (selected != null) {
			return selected;
		}
		for (Slot slot : menu.slots) {
			if (slot instanceof CraftableListingFakeSlot craftable
					&& menu.isSelectedSlot(craftable) && craftable.getCraftable() != null) {
				return craftable.getCraftable();
			}
		}
		return null;
	}

	/**
	 * Clearing asked makes the next render send a fresh question for the recipe.
	 */
	private static void send(CustomPacketPayload packet) {
		// Only one shift request at a time.
		if (Screen.hasShiftDown()) {
			if (stackBusy) {
				return;
			}
			stackBusy = true;
		}
		asked = null;
		PacketDistributor.sendToServer(packet);
	}

	/**
	 * The wait line is appended only while a shift request is outstanding.
	 */
	private static Tooltip withShift(String key) {
		var tip = Component.translatable(key).copy()
				.append("\n").append(Component.translatable("tooltip.repindex.cfb.shift"));
		if (stackBusy) {
			tip = tip.copy().append("\n").append(Component.translatable("tooltip.repindex.cfb.shift.wait"));
		}
		return Tooltip.create(tip);
	}

	/** Craft/queue button added to the kitchen screen. */
	private static final class CraftButton extends Button {
		private final KitchenScreen screen;

		private CraftButton(KitchenScreen screen, int x, int y) {
			// The press sends the mapped recipe id, and holding shift is passed on as a flag in
			// the payload.
			super(x, y, 20, 20, Component.translatable("gui.repindex.cfb.craft"), pressed -> {
				RecipeWithStatus recipe = CfbKitchenQueueClient.selected(screen.getMenu());
				if (recipe != null) {
					send(new CfbKitchenCraftPayload(tableRecipe(recipe), Screen.hasShiftDown()));
				}
			}, DEFAULT_NARRATION);
			this.screen = screen;
			setTooltip(withShift("tooltip.repindex.cfb.craft"));
		}

		@Override
		protected void renderWidget(GuiGraphics graphics,
				int mouseX, int mouseY, float partialTick) {
			// The active state and tooltip are recomputed on each render, so they follow the
			// selection and the latest server answer.
			active = CfbKitchenQueueClient.canCraft(screen.getMenu());
			setTooltip(withShift("tooltip.repindex.cfb.craft"));
			super.renderWidget(graphics, mouseX, mouseY, partialTick);
		}
	}
}
