package com.ixtavio.libs.state;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * An int state and the moves allowed from each state. A move outside the table is refused without
 * running its action; an allowed move runs the action and enters the target only if the action
 * returns true. Moves are serialised, so callers may move from any thread.
 */
public class StateMachine {
    private final Map<Integer, Set<Integer>> transitions;
    private int state;

    private StateMachine(Builder builder) {
        this.state = builder.initial;
        this.transitions = builder.transitions;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized boolean moveTo(int target, Callable<Boolean> action) {
        Set<Integer> allowed = transitions.get(state);
        if (null == allowed || !allowed.contains(target)) {
            return false;
        }
        try {
            if (null != action && !Boolean.TRUE.equals(action.call())) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        state = target;
        return true;
    }

    public static class Builder {
        private final int initial;
        private final Map<Integer, Set<Integer>> transitions = new HashMap<>();

        public Builder(int initial) {
            this.initial = initial;
        }

        public Builder addTransition(int from, int... to) {
            Set<Integer> targets = transitions.get(from);
            if (null == targets) {
                transitions.put(from, targets = new HashSet<>());
            }
            for (int target : to) {
                targets.add(target);
            }
            return this;
        }

        public StateMachine build() {
            return new StateMachine(this);
        }
    }
}
