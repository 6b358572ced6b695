/*
 * Keeps one global tree of badge nodes under a hidden root. addRoot hangs a node under the root;
 * addNode searches the tree depth-first for the named parent and throws if it is absent. Reusing a
 * name under another parent throws, while reusing it under the same parent replaces the node and
 * moves it to the last index. Parents hold children weakly, so callers must keep the returned
 * node.
 */
package common.view.badge;

import android.support.annotation.NonNull;

public class BadgeManager
{
    private static final BadgeManager instance = new BadgeManager();

    private static final BadgeNode ROOT = new BadgeNode("_#_@root~", null, null);

    private BadgeManager() {}

    public static BadgeManager getInstance()
    {
        return instance;
    }

    public BadgeNode addRoot(@NonNull String name, IBadge listener)
    {
        return addNode(name, ROOT, listener);
    }

    public BadgeNode addNode(@NonNull String name, @NonNull String parentName, IBadge listener)
    {
        BadgeNode parent = ROOT.findNode(parentName);
        if(parent == null)
        {
            throw new RuntimeException("父节点不存在:" + parentName);
        }

        return addNode(name, parent, listener);
    }

    private BadgeNode addNode(@NonNull String name, @NonNull BadgeNode parent, IBadge listener)
    {
        BadgeNode node = ROOT.findNode(name);
        BadgeNode existingParent = (node != null) ? node.getParent() : null;

        if(existingParent != null)
        {
            if(!parent.getName().equals(existingParent.getName()))
            {
                throw new RuntimeException("节点[" + name + "]已存在于父节点：[" + existingParent.getName() + "]");
            }

            // 同一父节点下重复添加时，先移除旧节点
            parent.tree().remove(name);
        }

        BadgeNode child = new BadgeNode(name, listener, parent);
        parent.addNode(child);

        return child;
    }
}
