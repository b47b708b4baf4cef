// Stand-in for AE2's CalculationStrategy (appeng.api.networking.crafting): how a crafting calculation treats shortages.
package appeng.api.networking.crafting;

public enum CalculationStrategy {
    REPORT_MISSING_ITEMS,
    CRAFT_LESS
}
