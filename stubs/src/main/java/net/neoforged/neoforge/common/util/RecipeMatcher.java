// Stand-in for NeoForge's RecipeMatcher (net.neoforged.neoforge.common.util): pairs each input with a distinct matching test.
package net.neoforged.neoforge.common.util;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public final class RecipeMatcher {
    private RecipeMatcher() {
    }

    /**
     * Returns, for each input, the index of the test it is assigned to, so that every test gets exactly one input;
     * null when the counts differ or no such assignment exists.
     */
    public static <T> int[] findMatches(List<T> inputs, List<? extends Predicate<T>> tests) {
        int n = inputs.size();
        if (n != tests.size()) return null;
        int[] testOfInput = new int[n];
        int[] inputOfTest = new int[n];
        Arrays.fill(testOfInput, -1);
        Arrays.fill(inputOfTest, -1);
        for (int input = 0; input < n; input++) {
            if (!assign(input, inputs, tests, testOfInput, inputOfTest, new boolean[n])) return null;
        }
        return testOfInput;
    }

    private static <T> boolean assign(int input, List<T> inputs, List<? extends Predicate<T>> tests,
            int[] testOfInput, int[] inputOfTest, boolean[] seen) {
        for (int test = 0; test < tests.size(); test++) {
            if (seen[test] || !tests.get(test).test(inputs.get(input))) continue;
            seen[test] = true;
            if (inputOfTest[test] < 0 || assign(inputOfTest[test], inputs, tests, testOfInput, inputOfTest, seen)) {
                inputOfTest[test] = input;
                testOfInput[input] = test;
                return true;
            }
        }
        return false;
    }
}
