/*
 * Turns a list of beans into an ordered tree of Node objects. convertToNodes reads each bean's
 * fields marked TreeId, TreeParentId and TreeName by reflection and links nodes whose ids match.
 * getRootNodes sorts each child list and the roots, and addNode walks each root depth-first so
 * every parent precedes its children, expanding nodes down to the requested level. getVisibleNodes
 * then filters build's list, keeping its order, to the nodes that should be on screen.
 */
package com.dornemex.youshang.android.scm.ui.view.tree;

import com.dornemex.youshang.android.scm.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TreeBuilder {
    
    public static List<Node> getVisibleNodes(List<Node> sortedNodes)
    {
    	List<Node> visibleNodes = new ArrayList<Node>();
    	for (Node n : sortedNodes) {
			// Only the direct parent's flag is checked; collapsing any ancestor clears that flag
			// through setExpand's cascade.
			if (n.isRoot() || n.isParentExpand()) {
				updateIcon(n);
				visibleNodes.add(n);
			}
		}
    	return visibleNodes;
    }
    
    /**
     * Roots count as level 1: with defaultExpandLevel 1 the roots are expanded and their children
     * listed but collapsed; with 0 nothing is expanded.
     */
    public static <T> ArrayList<Node> build(List<T> beans, int defaultExpandLevel) throws IllegalAccessException {
    	List<Node> roots = getRootNodes(convertToNodes(beans));
    	ArrayList<Node> sortedNodes = new ArrayList<Node>();
    	for(Node node : roots) {
    		addNode(sortedNodes, node, defaultExpandLevel, 1);
    	}
    	
    	return sortedNodes;
    }

    private static <T> List<Node> convertToNodes(List<T> beans) throws IllegalAccessException {
        List<Node> nodes = new ArrayList<Node>();
        
        for(T bean : beans) {
            // getDeclaredFields sees only fields declared on the bean's own class, not inherited
            // ones; a bean without the annotations yields a node with id and parent id -1 and a
            // null name.
            Class beanClass = bean.getClass();   
            Field[] fields = beanClass.getDeclaredFields();   
            long id = -1;
            long pId = -1;
            String label = null;
            for(int i = 0; i < fields.length; i++) {
                Field field = fields[i];   
                
                if(field.getAnnotation(TreeId.class) != null) {
                	field.setAccessible(true);
                	// The annotated field must hold an integral number (Assist's is a Long).
                	id = ((Number) field.get(bean)).longValue();
                }
                
                if(field.getAnnotation(TreeParentId.class) != null) {
                	field.setAccessible(true);
                	pId = ((Number) field.get(bean)).longValue();
                }
                
                if(field.getAnnotation(TreeName.class) != null) {
                	field.setAccessible(true);
                	label = (String)field.get(bean);
                }
                
                // Stops scanning once all three values are set; -1 also means not found, so a real
                // id of -1 only makes the scan run to the end.
                if(id != -1 && pId != -1 && label != null) {
                	break;
                }
            }
            Node node = new Node(id, pId, label);
            node.setParent(null);
            node.setChildren(new ArrayList<Node>());
            nodes.add(node);
        }

        //设置Node间，父子关系
		for (int i = 0; i < nodes.size(); i++) {
			// Each pair is compared once in both directions, so a parent may come before or after
			// its child in the input; a node whose parent id matches no other id stays a root.
			Node n = nodes.get(i);
			for (int j = i + 1; j < nodes.size(); j++) {
				Node m = nodes.get(j);
				if (m.getpId() == n.getId()) {
					n.getChildren().add(m);
					m.setParent(n);
				} else if (m.getId() == n.getpId()) {
					m.getChildren().add(n);
					n.setParent(m);
				}
			}
		}

        // Nothing is expanded yet, so nodes with children get the closed icon here and leaves get
        // -1.
        for(Node n : nodes) {
            updateIcon(n);
        }
        return nodes;
    }

    private static List<Node> getRootNodes(List<Node> nodes) {
        List<Node> rootNodes = new ArrayList<Node>();
        for(Node node : nodes) {
            if(node.isRoot()) {
                rootNodes.add(node);
            }
            // Collections.sort is stable, so siblings whose names compare equal keep their input
            // order.
            Collections.sort(node.getChildren());
        }
        Collections.sort(rootNodes);
        return rootNodes;
    }
    
    private static void addNode(List<Node> nodes, Node node, int defaultExpandLevel, int currentLevel) {
        nodes.add(node);
        // Example with defaultExpandLevel 2: roots and their children are expanded, grandchildren
        // are not.
        if(defaultExpandLevel >= currentLevel) {
            node.setExpand(true);
        }
        
        if(node.isLeaf()) return;
        
        for(int i = 0; i < node.getChildren().size(); i++) {
            addNode(nodes, node.getChildren().get(i), defaultExpandLevel, currentLevel + 1);
        }
    }
    
    /** 
     * 替换节点的图标
     *  
     */  
    private static void updateIcon(Node node) {
        // Leaves get -1 instead of a drawable resource.
        if(node.getChildren().size() > 0 && node.isExpand()) {
            node.setIcon(R.drawable.g_tree_expand);
        }else if(node.getChildren().size() > 0 && !node.isExpand()) {
            node.setIcon(R.drawable.g_tree_close);
        }else {
            node.setIcon(-1);
        } 
    }
}
