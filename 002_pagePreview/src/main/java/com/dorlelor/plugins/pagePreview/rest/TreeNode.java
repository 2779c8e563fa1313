/*
 * A titled tree node whose children are added through the live list that getChildren returns; Gson
 * serializes the whole subtree by reading the private fields.
 */
package com.dorlelor.plugins.pagePreview.rest;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

    private final String id;

    private final String title;

    private final List<TreeNode> children = new ArrayList<>();

    public TreeNode(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    // the node and its children as JSON
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
