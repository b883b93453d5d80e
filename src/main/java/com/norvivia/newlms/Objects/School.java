/*
 * Wraps the school record that comes with the signed-in account and answers from that JSON alone.
 * Text fields come through the inherited get, yes/no switches through is, and the subject, class,
 * term and arm lists through find and getNames, which match names without regard to case. Two
 * methods open channel screens from the given activity. isStudent reads the account held by the
 * ManagedActivity singleton instead of this record.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Groups.AutoChannelsActivity;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

import com.norvivia.newlms.Utils.JsonRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The school of the signed-in account, as the server sends it with the account: its details,
 * feature switches, and its subjects, classes, terms and arms ({id, name} lists).
 */
public class School extends JsonRecord {

    public School(JSONObject data) {
        super(data);
    }

    /**
     * A switch is on only when its value reads "true" in any case, so a JSON true, "TRUE" or
     * "True" count, while a missing key, "1", "yes" or "false" all count as off.
     */
    private boolean is(String key) {
        return data.optString(key, "false").equalsIgnoreCase("true");
    }

    public String getId() {
        return get("id");
    }

    public String getName() {
        return get("name");
    }

    /** The school's colour, "#RRGGBB". */
    public String getTheme() {
        // The default colour is used only when the key is missing; a present but empty value is
        // returned as it is.
        return data.optString("theme", "#1565C0");
    }

    /**
     * Same value as getId: the activity argument plays no part in the result, as with the other
     * getFixed and switch methods.
     */
    public String getFixedId(ManagedActivity activity) {
        return getId();
    }

    public String getFixedSchoolID(ManagedActivity activity) {
        return getId();
    }

    public String getFixedAppName(ManagedActivity activity) {
        return get("app_name");
    }

    public String getFixedLongName(ManagedActivity activity) {
        return get("longname");
    }

    public String getFixedAbout(ManagedActivity activity) {
        return get("about");
    }

    public String getFixedPhoneNumber(ManagedActivity activity) {
        return get("phone");
    }

    public String getFixedWhatsAppNumber(ManagedActivity activity) {
        return get("whatsapp");
    }

    public String getFixedDistributorCompany(ManagedActivity activity) {
        return get("distributor_company");
    }

    public String getFixedDistributorMessage(ManagedActivity activity) {
        return get("distributor_message");
    }

    public String getFixedDistributorPhone(ManagedActivity activity) {
        return get("distributor_phone");
    }

    public boolean isAggregator(ManagedActivity activity) {
        return is("is_aggregator");
    }

    public boolean isSecondary(ManagedActivity activity) {
        return is("is_secondary");
    }

    public boolean hasCart(ManagedActivity activity) {
        return is("has_cart");
    }

    public boolean hasNetworkingMarketing(ManagedActivity activity) {
        return is("networking_marketing");
    }

    public boolean allowWifiUsage(ManagedActivity activity) {
        return is("allow_wifi");
    }

    public boolean allowChannelCreation(ManagedActivity activity) {
        return is("allow_channel_creation");
    }

    public boolean showDistributor(ManagedActivity activity) {
        return is("show_distributor");
    }

    public String findSubjectId(String name) {
        return find("subjects", "name", name, "id");
    }

    public String findSubjectById(String id) {
        return find("subjects", "id", id, "name");
    }

    public String findClassId(String name) {
        return find("classes", "name", name, "id");
    }

    public String findTermId(String name) {
        return find("terms", "name", name, "id");
    }

    public String findArmId(String name) {
        return find("arms", "name", name, "id");
    }

    /** In the list named list, the value of key "wanted" of the first entry whose "key" equals value; "" if none. */
    private String find(String list, String key, String value, String wanted) {
        // Example: with subjects [{"id":"3","name":"Maths"},{"id":"7","name":"maths"}],
        // find("subjects","name","MATHS","id") gives "3", because the first match wins. A missing
        // list, non-object entries, a null value and a match lacking the wanted key all give "",
        // so no match looks like an empty field.
        JSONArray entries = data.optJSONArray(list);
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry != null && entry.optString(key).equalsIgnoreCase(value)) return entry.optString(wanted);
        }
        return "";
    }

    /** The names in the {id, name} list named list ("subjects", "classes", "terms", "arms"). */
    public ArrayList<String> getNames(String list) {
        // Names keep the list's order and its duplicates; an entry without a name adds "", and an
        // absent list gives an empty list, not null.
        ArrayList<String> names = new ArrayList<>();
        JSONArray entries = data.optJSONArray(list);
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry != null) names.add(entry.optString("name"));
        }
        return names;
    }

    public String getCreateChannelText(ManagedActivity activity) {
        return activity.getString(R.string.create_channel_text);
    }


    /** Offers the channels; the one picked opens. */
    public void viewChannels(ManagedActivity activity) {
        // The chosen item arrives untyped and is cast to Group before it opens with the same
        // activity.
        new ActionUtil(activity).showChannels(group -> ((Group) group).viewGroup(activity));
    }

    /** Opens the school's automatic channels. */
    public void viewAutoChannels(ManagedActivity activity) {
        activity.startActivity(AutoChannelsActivity.class);
    }

    /** Whether the signed-in account is a student. */
    public boolean isStudent() {
        // The role matches without regard to case, so "Student" counts too.
        return ManagedActivity.getInstance().getMyAccountSingleton().getRole().equalsIgnoreCase("student");
    }
}
