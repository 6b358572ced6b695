/*
 * A named node in a badge tree that reports count changes upward. Each node keeps its children in
 * insertion order in a synchronized map of weak references, plus weak references to its parent and
 * its listener. notifyChange climbs from a node through its ancestors: each ancestor's listener
 * receives the index of the child on the path and the amount, and the climb stops at a missing
 * parent or at a node that its parent's map lacks.
 */
package common.view.badge;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class BadgeNode
{
    private final String name;
    /**
     * Insertion order here defines the indexes passed to listeners, and entries whose node was
     * collected still count.
     */
    private final Map<String, WeakReference<BadgeNode>> tree = Collections.synchronizedMap(new LinkedHashMap<String, WeakReference<BadgeNode>>());
    private final WeakReference<IBadge> listener;
    private final WeakReference<BadgeNode> parent;

    public BadgeNode(String name, IBadge listener, BadgeNode parent)
    {
        this.name = name;
        this.listener = new WeakReference<>(listener);
        this.parent = new WeakReference<>(parent);
    }

    public String getName()
    {
        return name;
    }

    public BadgeNode getParent()
    {
        return parent != null ? parent.get() : null;
    }

    /**
     * Returns the live map, which BadgeManager edits directly.
     */
    public Map<String, WeakReference<BadgeNode>> tree()
    {
        return tree;
    }

    public void addNode(BadgeNode node)
    {
        tree.put(node.getName(), new WeakReference<>(node));
    }

    private void callback(int index, int amount)
    {
        IBadge badgeListener = listener != null ? listener.get() : null;
        if(badgeListener != null)
        {
            badgeListener.onBadgeChanged(index, amount);
        }
    }

    public void notifyChange(int amount)
    {
        BadgeNode node = parent != null ? parent.get() : null;
        if(node != null)
        {
            // Example: C is the second child of B, and B is a child of A; C.notifyChange(5) calls
            // B's listener with (1, 5), then A's listener with B's index and 5.
            int index = indexInParent();
            if (index >= 0)
            {
                node.callback(index, amount);
                node.notifyChange(amount);
            }
        }
    }

    public int indexInParent()
    {
        int index = 0;
        BadgeNode node = parent != null ? parent.get() : null;
        // Counts entries in insertion order until the name matches, so with children a, b and c, c
        // gets 2; the result is -1 if the parent is gone or lacks this name.
        if (node != null && !node.tree().isEmpty())
        {
            for (Map.Entry<String, WeakReference<BadgeNode>> entry : node.tree().entrySet())
            {
                String key = entry.getKey();
                if (key != null && key.equals(name))
                {
                    return index;
                }

                ++index;
            }
        }

        return -1;
    }

    /**
     * Looks only at direct children; a child that was collected gives null.
     */
    public BadgeNode getNode(String name)
    {
        BadgeNode node = null;

        if(tree.isEmpty())
        {
            return null;
        }

        if(tree.containsKey(name))
        {
            WeakReference<BadgeNode> reference = tree.get(name);
            if(reference != null)
            {
                node = reference.get();
            }
        }

        if (node != null && node.getName().equals(name))
        {
            return node;
        }

        return null;
    }

    public BadgeNode findNode(String name)
    {
        return findNode(name, this);
    }

    /**
     * Depth-first: checks the node itself, then its direct children, then each child's subtree in
     * insertion order. The first match wins, and subtrees of collected children are skipped.
     */
    private BadgeNode findNode(String name, @NonNull BadgeNode root)
    {
        if (!root.getName().equals(name))
        {
            // 从当前节点直接找到对应的子节点
            if (root.tree().isEmpty())
            {
                return null;
            }

            BadgeNode node = root.getNode(name);
            if (node != null)
            {
                return node;
            }

            // 如果直接找不到，从子树中递归查找
            for (Map.Entry<String, WeakReference<BadgeNode>> entry : root.tree().entrySet())
            {
                WeakReference<BadgeNode> reference = entry.getValue();
                BadgeNode child = reference != null ? reference.get() : null;
                node = child != null ? findNode(name, child) : null;
                if (node != null)
                {
                    return node;
                }
            }
        }
        else
        {
            return root;
        }

        return null;
    }
}
