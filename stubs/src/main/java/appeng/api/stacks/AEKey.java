// Stand-in for AE2's AEKey (appeng.api.stacks): base of the value keys that name what a grid stores.
package appeng.api.stacks;

public abstract class AEKey {
    @Override
    public abstract boolean equals(Object other);

    @Override
    public abstract int hashCode();
}
