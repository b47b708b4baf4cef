// Stand-in for Titanium's IAssetProvider (com.hrznstudio.titanium.client.screen.asset): looks up GUI assets by type.
package com.hrznstudio.titanium.client.screen.asset;

import com.hrznstudio.titanium.api.client.IAsset;
import com.hrznstudio.titanium.api.client.IAssetType;

public interface IAssetProvider {
    <T extends IAsset> T getAsset(IAssetType<T> assetType);

    static <T extends IAsset> T getAsset(IAssetProvider provider, IAssetType<T> assetType) {
        T asset = provider.getAsset(assetType);
        return asset != null ? asset : assetType.getDefaultAsset();
    }
}
