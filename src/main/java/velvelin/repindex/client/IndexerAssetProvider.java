/*
 * Supplies the assets for the indexer screen, using this class's own background texture and layout
 * and passing every other asset type to Replication's addon provider. The single INSTANCE is the
 * only way to get one, because the constructor is private.
 */
package velvelin.repindex.client;

import com.buuz135.replication.client.gui.ReplicationAddonProvider;
import com.hrznstudio.titanium.api.client.AssetTypes;
import com.hrznstudio.titanium.api.client.IAsset;
import com.hrznstudio.titanium.api.client.IAssetType;
import com.hrznstudio.titanium.api.client.assets.types.IBackgroundAsset;
import com.hrznstudio.titanium.client.screen.asset.IAssetProvider;

import java.awt.Point;
import java.awt.Rectangle;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class IndexerAssetProvider implements IAssetProvider {
    public static final IndexerAssetProvider INSTANCE = new IndexerAssetProvider();

    /**
     * The background area is 220 by 184 pixels, the full size of the texture region used.
     */
    public static final int GUI_WIDTH = 220;
    public static final int GUI_HEIGHT = 184;
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("repindex", "textures/gui/indexer.png");

    private final IBackgroundAsset background = new IBackgroundAsset() {
        @Override
        public Point getInventoryPosition() {
            // From the inventory at y 102 to the hotbar at y 160 is 58 pixels, enough for three
            // 18-pixel rows and a 4-pixel gap. The hotbar ends at y 178, inside the 184-pixel
            // height.
            return new Point(8, 102);
        }

        @Override
        public Point getHotbarPosition() {
            return new Point(8, 160);
        }

        @Override
        public Rectangle getArea() {
            return new Rectangle(0, 0, GUI_WIDTH, GUI_HEIGHT);
        }

        @Override
        public ResourceLocation getResourceLocation() {
            return TEXTURE;
        }
    };

    private IndexerAssetProvider() {
    }

    /** Supplies this screen's own background; every other asset comes from the Replication addon provider. */
    @Nullable
    @SuppressWarnings("unchecked")
    @Override
    public <T extends IAsset> T getAsset(IAssetType<T> assetType) {
        if (assetType == AssetTypes.BACKGROUND) {
            // Reference equality with AssetTypes.BACKGROUND picks the background case;
            // castOrDefault then converts the anonymous background asset to the requested type.
            return (T) assetType.castOrDefault(background);
        }
        return (T) ReplicationAddonProvider.INSTANCE.getAsset(assetType);
    }
}
