/*
 * Holds one lesson note as parsed from server JSON, with a Base64-encoded body, teacher details
 * and attached images, and turns it back into JSON or an Intent. Either JSON constructor runs
 * parseObject, which fills the string fields and rebuilds the attachments list from the "images"
 * array. processNote decodes the body, swaps local image file paths for upload names under the
 * blog image directory and re-encodes it, handing the result and the matching upload attachments
 * to a listener. open passes the stored fields as extras to a viewer Activity, with the body still
 * encoded.
 */
package com.norvivia.newlms.NoteManager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Note {
    public interface NoteProcessedListener {
        void onProcessed(String processedNote, ArrayList<Attachment> actualImages);
    }

    private String id = "";
    private String note = "";
    private String title = "";
    private String teachersName = "";
    private String teacherImage = "";
    private String teacherId = "";
    private String subject = "";
    private String currentClass = "";
    private String currentTerm = "";
    private String type="";

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    private String date = "";

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Reads only the first element of the array. An empty array or a first element that is not an
     * object throws, and the exception is swallowed, so the note keeps its empty defaults.
     */
    public Note(JSONArray array) {
        try {
            JSONObject object = array.getJSONObject(0);
            parseObject(object);
        } catch (JSONException e) {
        }
    }

    public Note(JSONObject object) {
        parseObject(object);
    }

    /**
     * "id" is the only required key: if it is missing, the outer catch ends parsing before any
     * other field or the images are read. Every other field sits in its own try, so a missing key
     * leaves that field at its previous value, which is "" for a new note.
     */
    void parseObject(JSONObject object){
        try {
            setId(object.getString("id"));
            try {
                setSubject(object.getString("subject"));
            } catch (Exception e) {
            }
            try {
                setNote(object.getString("note"));
            } catch (Exception e) {
            }
            try {
                setCurrentClass(object.getString("class"));
            } catch (Exception e) {
            }
            try {
                setCurrentTerm(object.getString("term"));
            } catch (Exception e) {
            }
            try {
                setTeacherImage(object.getString("photo"));
            } catch (Exception e) {
            }
            try {
                setTitle(object.getString("title"));
            } catch (Exception e) {
            }
            try {
                setTeacherId(object.getString("userid"));
            } catch (Exception e) {
            }
            try {
                setDate(object.getString("date"));
            } catch (Exception e) {
            }
            try {
                setType(object.getString("type"));
            } catch (Exception e) {
            }
            // Both name parts are needed. The stored name is lastname, a space, then firstname, so
            // lastname "Ade" and firstname "Bola" give "Ade Bola".
            try {
                setTeachersName(object.getString("lastname") + " " + object.getString("firstname"));
            } catch (Exception e) {
            }

            // The list is cleared first so that reparsing replaces entries rather than appending
            // them. With no "images" key the list stays empty; if an entry fails partway, entries
            // already added remain and the rest are skipped.
            attachments.clear();
            JSONArray imageArray=object.getJSONArray("images");
            for(int index=0;index<imageArray.length();index++){
                JSONObject imageObject=imageArray.getJSONObject(index);
                Attachment attachment=new Attachment();
                attachment.setId(imageObject.getString("id"));
                attachment.setImageUrl(imageObject.getString("image"));
                attachment.setType("IMAGE");
                attachment.setUploaded(true);
                attachments.add(attachment);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The getter returns this same list, so changes made by callers affect the note.
     */
    final ArrayList<Attachment> attachments=new ArrayList<>();
    public ArrayList<Attachment> getAttachments(){
        return attachments;
    }

    public Note() {
    }

    /**
     * Writes a one-element JSON array. The whole teacher name goes into "firstname" with
     * "lastname" empty, and class, term, type and images are not written.
     */
    public String toString() {
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            object.put("id", getId());
            object.put("subject", getSubject());
            object.put("note", getNote());
            object.put("photo", getTeacherImage());
            object.put("title", getTitle());
            object.put("userid", getTeacherId());
            object.put("firstname", getTeachersName());
            object.put("lastname", "");
            object.put("date", getDate());
            array.put(object);
        } catch (Exception e) {
        }
        return array.toString();
    }

    public String getId() {
        return id;
    }
    /**
     * Prefixes the id, so id "42" gives "NOTE_42".
     */
    public String getBlogId() {
        return "NOTE_"+getId();
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNote() {
        return note;
    }

    /**
     * The body is stored Base64-encoded; the decoded bytes become a String in the platform default
     * charset.
     */
    public String getDecodedNote() {
        MyBase64 base64 = new MyBase64();
        byte[] decoded = base64.decode(note);
        return new String(decoded);
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTeachersName() {
        return teachersName;
    }

    public void setTeachersName(String teachersName) {
        this.teachersName = teachersName;
    }

    public String getTeacherImage() {
        return teacherImage;
    }

    public String getTeacherImageUrl() {
        return InternetReader.defimagedir+teacherImage;
    }

    public void setTeacherImage(String teacherImage) {
        this.teacherImage = teacherImage;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getProcessedNoteForUpload() {
       return getNote();
    }

    public ArrayList<Attachment> getImages() {
        final ArrayList<Attachment> attachments = new ArrayList<>();

        return attachments;
    }

    public String getCurrentClass() {
        return currentClass;
    }

    public void setCurrentClass(String currentClass) {
        this.currentClass = currentClass;
    }

    public String getCurrentTerm() {
        return currentTerm;
    }

    public void setCurrentTerm(String currentTerm) {
        this.currentTerm = currentTerm;
    }

    /**
     * Runs synchronously and calls the listener once before returning. The note's own fields are
     * left unchanged.
     */
    public void processNote(User myaccount, NoteProcessedListener listener) {
        final String[] parts = Application.split(getDecodedNote(), "file:///");
        final ArrayList<Attachment> attachments = new ArrayList<>();

        final ArrayList<String> images = new ArrayList<>();
        int index = 0;
        for (String s : parts) {
            // A piece counts as an image only if it holds ".jpg" and not a fixed host string. The
            // path is cut at the first ".jpg" and given back its leading slash, so a piece
            // "sdcard/pic.jpg\">text" yields "/sdcard/pic.jpg".
            if (s.contains(".jpg")&&!s.contains("e-learning.ng")) {
                int position = s.indexOf(".jpg");
                if (position < 0) {
                    continue;
                }
                images.add("/" + s.substring(0, position) + ".jpg");
            }
        }
        String newnote = getDecodedNote();

        for (String filename : images) {
            Attachment attachment = new Attachment();

            MyBase64 base64 = new MyBase64();
            // The long sum of the clock and index is concatenated with the account id before
            // encoding, so time 1000, index 2 and id "7" encode "10027". Incrementing index keeps
            // names distinct within one call.
            String newfilename = base64.encode((System.currentTimeMillis() + index + myaccount.getId()).getBytes()) + ".jpg";
            index++;
            // replace rewrites every occurrence, so a path listed twice still yields two
            // attachments, even though the second replace finds nothing.
            newnote = newnote.replace("file://" + filename, InternetReader.blogimagedir + newfilename);
            Log.d("Note", filename);
            attachment.setFilePath(filename);
            attachment.setName(newfilename);
            attachment.setType("IMAGE");
            attachments.add(attachment);
        }
        MyBase64 base64 = new MyBase64();

        listener.onProcessed(base64.encode(newnote.getBytes()), attachments);
    }

    public void open(Context context) {
        open(context, NoteViewerActivity.class);
    }

    /**
     * Sends the raw encoded body, not the decoded one, together with the ids the viewer needs.
     */
    public void open(Context context, Class cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("title", getTitle());
        intent.putExtra("note", getNote());
        intent.putExtra("userid", getTeacherId());
        intent.putExtra("noteid", getId());
        intent.putExtra("subject", getSubject());
        intent.putExtra("term", getCurrentTerm());
        intent.putExtra("class", getCurrentClass());
        context.startActivity(intent);
    }
}
