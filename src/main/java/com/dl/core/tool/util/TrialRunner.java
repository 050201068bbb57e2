/*
 * Repeats an abstract check until it passes or a turn limit is reached. start runs turn 1, and
 * each turn calls prepare with its number and then measure. A true result calls success; false
 * schedules the next turn through ThreadUtils, or calls fail at the last turn. Subclasses supply
 * the four hooks.
 */
package com.dl.core.tool.util;

/**
 * description：试验运行器，用于检测异步操作的响应结果
 */
public abstract class TrialRunner {
	private boolean infinite;
	private int intervalMs;
    private boolean backoff;
	private int maxTurns;

	public TrialRunner(boolean infinite, int intervalMs, int maxTurns, boolean backoff) {
		this.infinite=infinite;
		this.intervalMs=intervalMs;
		this.maxTurns=maxTurns;
        this.backoff=backoff;
	}

	public void start() {
		runTrial(1);
	}

    private void runTrial(final int trialTurns) {
        LogUtil.d("trialTurns:"+trialTurns);
        prepare(trialTurns);
        boolean success=measure();
        if(success) {
            success();
        } else {
            // Turns count up from 1 and stop only on equality with maxTurns, so a maxTurns below 1
            // keeps retrying as if infinite were set.
            if(infinite||trialTurns!=maxTurns) {
                final int next=trialTurns+1;
                if(intervalMs==0) {
                    // With no interval, the next turn is queued at once on the main thread, so
                    // repeated failures don't deepen the stack.
                    ThreadUtils.runOnMainQueue(new Runnable() {
                        @Override
                        public void run() {
                            runTrial(next);
                        }
                    });
                } else {
                    int delayInterval=intervalMs;
                    if(backoff) {
                        // With backoff the wait grows linearly: intervalMs 500 gives delays of
                        // 500, 1000 and 1500 ms after turns 1, 2 and 3.
                        delayInterval=trialTurns*intervalMs;
                    }
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runTrial(next);
                        }
                    }, delayInterval);
                }
            } else {
                fail();
            }
        }
    }

	public abstract void prepare(int trialTurns); 
	public abstract boolean measure();
	public abstract void success();
	public abstract void fail();
}
