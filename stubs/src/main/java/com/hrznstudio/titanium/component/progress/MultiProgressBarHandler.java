// Stand-in for Titanium's MultiProgressBarHandler (com.hrznstudio.titanium.component.progress): ticks a tile's bars.
package com.hrznstudio.titanium.component.progress;

import java.util.LinkedHashSet;

public class MultiProgressBarHandler<T> {
    private final LinkedHashSet<ProgressBarComponent<T>> progressBars = new LinkedHashSet<>();

    public void add(ProgressBarComponent<T> progressBar) { progressBars.add(progressBar); }

    public void update() {
        for (ProgressBarComponent<T> progressBar : progressBars) progressBar.tickBar();
    }
}
