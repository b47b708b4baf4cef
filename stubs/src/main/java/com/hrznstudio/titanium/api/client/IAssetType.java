// Stand-in for Titanium's IAssetType (com.hrznstudio.titanium.api.client): a kind of GUI asset.
package com.hrznstudio.titanium.api.client;

public interface IAssetType<T extends IAsset> {
    Class<T> getAssetClass();

    default T getDefaultAsset() { return null; }

    default T castOrDefault(IAsset asset) {
        return getAssetClass().isInstance(asset) ? getAssetClass().cast(asset) : getDefaultAsset();
    }
}
