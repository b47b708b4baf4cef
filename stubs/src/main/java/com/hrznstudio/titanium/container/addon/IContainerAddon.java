// Stand-in for Titanium's IContainerAddon (com.hrznstudio.titanium.container.addon): a piece added to a Titanium menu.
package com.hrznstudio.titanium.container.addon;

public interface IContainerAddon {
}
