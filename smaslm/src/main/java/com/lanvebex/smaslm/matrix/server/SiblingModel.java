/*
 * Stores one internal id with a single predecessor id and a list of successor ids. The id is fixed
 * by the constructor. The predecessor is written directly through its public field, and successors
 * are appended with addNextActInternalId.
 */
package com.lanvebex.smaslm.matrix.server;

import matrix.util.StringList;

class SiblingModel {

    private String actInternalId = null;
    public String previousActInternalId = null;
    /**
     * Starts as an empty list, so callers get an empty list rather than null before any successor
     * is added.
     */
    public StringList nextActInternalIdList = new StringList();

    public SiblingModel(String actInternalId) {
        this.actInternalId = actInternalId;
    }

    public String getActInternalId() {
        return actInternalId;
    }

    public String getPreviousActInternalId() {
        return previousActInternalId;
    }

    /**
     * Returns the field itself, so changes the caller makes to the list show up in this object.
     */
    public StringList getNextActInternalIdList() {
        return nextActInternalIdList;
    }

    public void addNextActInternalId(String nextActInternalId) {
        this.nextActInternalIdList.add(nextActInternalId);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("Details of current object:\n");
        sb.append("\tActInternalId: " + actInternalId + "\n");
        sb.append("\tNextActInternalIdList" + nextActInternalIdList);

        return sb.toString();
    }
}
