// Stand-in for AE2's IStorageService (appeng.api.networking.storage): gives the grid's combined inventory.
package appeng.api.networking.storage;

import appeng.api.storage.MEStorage;

public interface IStorageService {
    MEStorage getInventory();
}
