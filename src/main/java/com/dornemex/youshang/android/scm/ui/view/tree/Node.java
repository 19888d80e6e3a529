/*
 * Holds one tree entry: an id, the id of its parent, a display name, an icon resource, and
 * expanded and selected flags, plus links to its parent and children that other code wires up.
 * Root status, leaf status and depth are derived from those links rather than stored. Collapsing a
 * node also collapses everything under it. Nodes sort by a key derived from their names.
 */
package com.dornemex.youshang.android.scm.ui.view.tree;

import android.text.TextUtils;

import com.dornemex.sdk.common.util.SortKeyUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Node implements Serializable, Comparable<Node>{
	private static final long serialVersionUID = 2427802289068042739L;
	private int icon;//图标
	private long id;
	/**
	 * Defaults to 0 when the no-argument constructor is used; TreeBuilder matches it against other
	 * nodes' ids to find the parent link.
	 */
	private long parentId = 0;//父亲节点id
	private String name;//节点名称
	private boolean expanded = false;//是否展开
	private List<Node> children = new ArrayList<Node>();
	private Node parent;//父节点
	private boolean selected = false;//当前节点是否被点击

	public Node() {

	}

	public Node(long id, long parentId, String name) {
		this.id = id;
		this.parentId = parentId;
		this.name = name;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getpId() {
		return parentId;
	}

	public void setpId(long parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isExpand() {
		return expanded;
	}

	public List<Node> getChildren() {
		return children;
	}

	public void setChildren(List<Node> children) {
		this.children = children;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	/**
	 * 当前节点是否是根节点
	 * @return
	 */
	public boolean isRoot() {
		return parent == null;
	}

	/**
	 * 当前节点的父节点是否展开
	 * @return
	 */
	public boolean isParentExpand() {
		// A root has no parent that could be expanded, so it reports false here; callers check
		// isRoot separately.
		if(parent == null) {
			return false;
		}
		return parent.isExpand();
	}

	/**
	 * 当前节点是否是叶子节点
	 * @return
	 */
	public boolean isLeaf() {
		return children.size() == 0;
	}

	/**
	 * 获取当前节点的level
	 * @return
	 */
	public int getLevel() {
		// Counts parent links up to the root, recursing once per ancestor: a root is 0, its child
		// 1, a grandchild 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	/**
	 * 获取当前节点是否被点击
	 */
	public boolean getIsSelect() {
		return selected;
	}

	/**
	 * 给当前节点设置被选中未被选中的状态
	 * @param selected
	 */
	public void setIsSelect(boolean selected){
		this.selected = selected;
	}

	/**
	 * 节点展开和关闭，如果是关闭。所有孩子节点也都一同关闭
	 * @param expanded
	 */
	public void setExpand(boolean expanded) {
		this.expanded = expanded;
		// Expanding touches only this node, while collapsing recurses through all descendants, so
		// reopening a node shows its direct children collapsed.
		if(!expanded) {
			for(Node node : children) {
				node.setExpand(expanded);
			}
		}
	}

	@Override
	public int compareTo(Node nodeCompare) {
		// Empty names compare equal to each other and sort after every non-empty name, so a
		// stable sort keeps them in their incoming order.
		boolean thisEmpty = TextUtils.isEmpty(name);
		boolean otherEmpty = TextUtils.isEmpty(nodeCompare.getName());
		if(thisEmpty || otherEmpty){
			return thisEmpty == otherEmpty ? 0 : (thisEmpty ? 1 : -1);
		}
		// Non-empty names are ordered by comparing the keys SortKeyUtil returns for them.
		return SortKeyUtil.getSortKey(name).compareTo(SortKeyUtil.getSortKey(nodeCompare.getName()));
	}
}
