/*
 * Binds each Note to a note_list_item row, showing its title, formatted date and teacher photo.
 */
package com.norvivia.newlms.NoteManager;

import android.view.View;
import android.widget.TextView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.MyBaseAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class NoteListAdapter extends MyBaseAdapter {
    /**
     * Holds the list it was given. NoteListActivity removes notes from that list and then calls
     * notifyDataSetChanged.
     */
    ArrayList<Note> notes;
    ManagedActivity mainActivity;
    public NoteListAdapter(ArrayList<Note> objects, ManagedActivity a) {
        super(objects, a);
        this.notes=objects;
        this.mainActivity=a;
    }

    /**
     * Fills the row view passed in for the given position. The teacher photo loads from the full
     * image URL, with the user drawable as placeholder.
     */
    @Override
    public View getView(View convertView, int position) {
        View view=convertView;
        final TextView name=view.findViewById(R.id.name);

        final TextView need=view.findViewById(R.id.need);
        final TextView date=view.findViewById(R.id.date);
        final CircleImageView senderImage=view.findViewById(R.id.senderImage);

        final Note note=notes.get(position);
        name.setText(note.getTitle());
        need.setText(note.getSubject());

        need.setText(Application.formatDate(note.getDate()));
        date.setText(Application.formatDate(note.getDate()));
        // The date view is hidden; the date shows in the need view instead.
        date.setVisibility(View.GONE);

        ManagedActivity.getInstance().global.loadWebImageWithPlaceholder(senderImage,note.getTeacherImageUrl(),mainActivity,R.drawable.user);
        return view;
    }

    @Override
    public int getLayout(int position) {
        return R.layout.note_list_item;
    }
}
