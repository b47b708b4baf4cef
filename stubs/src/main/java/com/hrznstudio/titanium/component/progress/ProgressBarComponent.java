// Stand-in for Titanium's ProgressBarComponent (com.hrznstudio.titanium.component.progress): a ticking progress counter.
package com.hrznstudio.titanium.component.progress;

import java.util.function.Predicate;

public class ProgressBarComponent<T> {
    private final int posX;
    private final int posY;
    private int progress;
    private int maxProgress;
    private int progressIncrease = 1;
    private Predicate<T> canIncrease = harness -> true;
    private Runnable onTickWork = () -> {};
    private Runnable onFinishWork = () -> {};
    private BarDirection barDirection = BarDirection.VERTICAL_UP;
    private T componentHarness;

    public ProgressBarComponent(int posX, int posY, int maxProgress) {
        this.posX = posX;
        this.posY = posY;
        this.maxProgress = maxProgress;
    }

    public void tickBar() {
        if (canIncrease.test(componentHarness)) {
            progress = Math.min(progress + progressIncrease, maxProgress);
            onTickWork.run();
        }
        if (progress >= maxProgress) {
            progress = 0;
            onFinishWork.run();
        }
    }

    public ProgressBarComponent<T> setCanIncrease(Predicate<T> canIncrease) { this.canIncrease = canIncrease; return this; }

    public ProgressBarComponent<T> setOnTickWork(Runnable onTickWork) { this.onTickWork = onTickWork; return this; }

    public ProgressBarComponent<T> setOnFinishWork(Runnable onFinishWork) { this.onFinishWork = onFinishWork; return this; }

    public ProgressBarComponent<T> setProgressIncrease(int progressIncrease) { this.progressIncrease = progressIncrease; return this; }

    public ProgressBarComponent<T> setBarDirection(BarDirection barDirection) { this.barDirection = barDirection; return this; }

    public void setComponentHarness(T componentHarness) { this.componentHarness = componentHarness; }

    public int getProgress() { return progress; }

    public void setProgress(int progress) { this.progress = progress; }

    public void setMaxProgress(int maxProgress) { this.maxProgress = maxProgress; }

    public enum BarDirection {
        VERTICAL_UP, HORIZONTAL_RIGHT, ARROW_RIGHT
    }
}
