// Stand-in for FML's IConfigSpec (net.neoforged.fml.config): a config layout a mod registers.
package net.neoforged.fml.config;

public interface IConfigSpec {
}
