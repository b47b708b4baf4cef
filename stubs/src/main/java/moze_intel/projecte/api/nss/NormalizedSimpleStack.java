// Stand-in for ProjectE's NormalizedSimpleStack (moze_intel.projecte.api.nss): only the members repindex uses.
package moze_intel.projecte.api.nss;

public interface NormalizedSimpleStack {
}
