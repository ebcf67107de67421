/*
 * Checks that the tree graph reader builds view nodes from the star-prefixed lines of a text file.
 * The number of stars gives the depth, and an optional second quoted string gives the command.
 */
package org.renvivel.dfslog;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TreeGraphReaderTest {

    @Test
    void readsNodesAndSkipsCommentsEmptyAndBadLines(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("graph.txt");
        // root1 is at depth one with a command and child is one level below it; the comment,
        // blank, four-star and starless lines add none of the nodes checked.
        Files.writeString(f, "# a comment\n*\"root1\" \"show log\"\n\n**\"child\"\n****\"too deep\"\n"
                          + "noStars\n*\"root2\"\n");
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();

        assertTrue(TreeGraphReader.readTreeGraph(root, f.toString()));
        assertEquals(2, root.getChildCount());
        DefaultMutableTreeNode root1 = (DefaultMutableTreeNode) root.getChildAt(0);
        ViewInfo vi = (ViewInfo) root1.getUserObject();
        assertEquals("root1", vi.toString());
        assertEquals("show log", vi.getCommandName());
        assertEquals(1, root1.getChildCount());
        ViewInfo child = (ViewInfo) ((DefaultMutableTreeNode) root1.getChildAt(0)).getUserObject();
        assertEquals("child", child.toString());
        // A node with no second quoted string gets an empty command name.
        assertEquals("", child.getCommandName());
        assertEquals("root2", root.getChildAt(1).toString());

        // readTreeGraph returns false for a missing file.
        assertFalse(TreeGraphReader.readTreeGraph(root, new File(dir.toFile(), "missing").getPath()));
    }
}
