// Stand-in for Replication's ReplicationAddonProvider (com.buuz135.replication.client.gui): Replication's GUI asset provider.
package com.buuz135.replication.client.gui;

import com.hrznstudio.titanium.api.client.IAsset;
import com.hrznstudio.titanium.api.client.IAssetType;
import com.hrznstudio.titanium.client.screen.asset.IAssetProvider;

public class ReplicationAddonProvider implements IAssetProvider {
    public static final ReplicationAddonProvider INSTANCE = new ReplicationAddonProvider();

    // The stand-in ships no textures of its own, so every asset falls back to the type's default.
    @Override
    public <T extends IAsset> T getAsset(IAssetType<T> assetType) {
        return assetType.getDefaultAsset();
    }
}
