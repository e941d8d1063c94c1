/*
 * Tree helpers for the template field pages: finds the field tree nodes named by field numbers
 * and keeps the checked nodes in the page cache.
 */
package kd.hr.hies.common.util;

import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;

public class EntityTreeServiceHelper {

	/**
	 * 选中节点的页面缓存键
	 */
	public static final String CACHE_CHECKED_NODE = "checkedNode";

	/**
	 * Adds to out every node, at any depth, whose id is one of the field numbers.
	 */
	public static void checkNodes(List<TreeNode> nodes, List<String> fieldNumbers, Set<TreeNode> out) {
		for (TreeNode node : nodes) {
			if (fieldNumbers.contains(node.getId())) {
				out.add(node);
			}
			if (node.getChildren() != null && !node.getChildren().isEmpty()) {
				checkNodes(node.getChildren(), fieldNumbers, out);
			}
		}
	}

	/**
	 * Keeps the checked nodes, as JSON, in the view's page cache.
	 */
	public static void putCheckedNodeToCache(IFormView view, Set<TreeNode> checkedNodes) {
		view.getPageCache().put(CACHE_CHECKED_NODE, JSON.toJSONString(checkedNodes));
	}
}
