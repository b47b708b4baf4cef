// Stand-in for AE2's IWirelessAccessPoint (appeng.api.implementations.blockentities): an access point into a grid.
package appeng.api.implementations.blockentities;

import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionHost;

public interface IWirelessAccessPoint extends IActionHost {
    IGrid getGrid();
}
