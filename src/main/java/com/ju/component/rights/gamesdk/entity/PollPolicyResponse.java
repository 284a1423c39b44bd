package com.ju.component.rights.gamesdk.entity;

/**
 * How the pay result is polled: the first delay, the interval (s) and the most polls.
 */
public class PollPolicyResponse {
    public Policy response;

    public static class Policy {
        private int delay;
        private int interval;
        private int maxTimes;

        public int getDelay() {
            return delay;
        }

        public int getInterval() {
            return interval;
        }

        public int getMaxTimes() {
            return maxTimes;
        }
    }
}
