/*
 * Holds one custom face's file path, plus a checked flag used when several faces are deleted at
 * once.
 */
package com.ixvitro.bqpublic.faces;

/**
 * 自定义表情数据实体
 */
public class CustomFaceData implements Comparable<CustomFaceData> {
    private String facePath = "";
    private boolean isChecked = false;//用于在批量删除中用到

    public CustomFaceData(String facePString) {
        super();
        this.facePath = facePString;
    }

    public String getPathStr() {
        return facePath;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setCheck(boolean isChecked) {
        this.isChecked = isChecked;
    }

    @Override
    public int compareTo(CustomFaceData another) {
        // Sorts by path string, clamping String.compareTo to -1, 0 or 1.
        int a = this.getPathStr().compareTo(another.getPathStr());

        return a > 0 ? 1 : (a < 0 ? -1 : 0);
    }
}
