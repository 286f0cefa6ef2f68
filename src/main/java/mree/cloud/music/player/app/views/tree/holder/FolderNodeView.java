/*
 * Builds one row of the folder tree per node. createNodeView inflates the layout, fills the title
 * and ties the check box to the node's selected flag. toggleSelectionMode later shows or hides
 * that box as selection mode changes.
 */
package mree.cloud.music.player.app.views.tree.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;

import mree.cloud.music.player.common.model.FolderInfo;
import mree.play.from.cloudist.app.R;

/**
 * A folder of ScanFragment's tree: in selection mode a check box that selects the node for
 * scanning, and the folder's name. The loading node (no value) and the blank folder of an empty
 * listing show a line of text and cannot be selected.
 */
public class FolderNodeView extends TreeNode.BaseNodeViewHolder<FolderInfo> {
    /** The name ScanFragment gives the folder at the top of its tree. */
    private static final String ROOT_NAME = "R_O_O_T";

    private CheckBox checkBox;

    public FolderNodeView(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, FolderInfo folder) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_folder_node, null, false);
        TextView title = (TextView) view.findViewById(R.id.tvNodeTitle);
        // A null value is the loading placeholder and a folder without a name is the empty
        // placeholder; neither gets a check box listener.
        if (folder == null || folder.getName() == null) {
            node.setSelectable(false);
            title.setText(folder == null ? R.string.folder_node_loading : R.string.folder_node_empty);
            return view;
        }
        // The top folder shows its path instead of its marker name.
        title.setText(ROOT_NAME.equals(folder.getName()) ? folder.getPath() : folder.getName());
        checkBox = (CheckBox) view.findViewById(R.id.cbNodeSelect);
        checkBox.setChecked(node.isSelected());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Selection is kept on the node itself, so a rebuilt row reads it back through the
                // setChecked call above.
                node.setSelected(checked);
            }
        });
        return view;
    }

    @Override
    public void toggleSelectionMode(boolean editMode) {
        // checkBox stays null for a placeholder row, so such a row never shows a box.
        if (checkBox != null) {
            checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            checkBox.setChecked(mNode.isSelected());
        }
    }
}
