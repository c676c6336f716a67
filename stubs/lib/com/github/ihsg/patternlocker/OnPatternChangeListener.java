/*
 * Stand-in for PatternLocker (com.github.ihsg.patternlocker, not served by any registry): what a
 * PatternLockerView reports while a pattern is drawn.
 */
package com.github.ihsg.patternlocker;

import java.util.List;

public interface OnPatternChangeListener {
    void onStart(PatternLockerView view);

    void onChange(PatternLockerView view, List<Integer> hitIndexList);

    void onComplete(PatternLockerView view, List<Integer> hitIndexList);

    void onClear(PatternLockerView view);
}
