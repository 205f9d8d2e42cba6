/*
 * Holds a SparseArray keyed by int, with an untyped list in each entry; it starts null.
 */
package co.l2p.app2.model;

import android.util.SparseArray;

import java.util.List;

public class LearningGoalsPositionMap {
    public SparseArray<List<?>> positions = null;
}
