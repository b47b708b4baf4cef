// Stand-in for Curios' ICurio (top.theillusivec4.curios.api.type.capability): only the members repindex uses.
package top.theillusivec4.curios.api.type.capability;

public interface ICurio {
    enum DropRule {
        DEFAULT,
        ALWAYS_DROP,
        ALWAYS_KEEP,
        DESTROY
    }
}
