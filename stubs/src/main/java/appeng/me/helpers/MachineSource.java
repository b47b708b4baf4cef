// Stand-in for AE2's MachineSource (appeng.me.helpers): an action source for a machine without a player.
package appeng.me.helpers;

import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;

public class MachineSource implements IActionSource {
    private final IActionHost host;

    public MachineSource(IActionHost host) { this.host = host; }

    @Override
    public Optional<Player> player() { return Optional.empty(); }

    @Override
    public Optional<IActionHost> machine() { return Optional.ofNullable(host); }
}
