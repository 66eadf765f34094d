/*
 * Creates a new section under a topic through the create_section endpoint, then mirrors the change
 * in the local database. createBaseRequest turns the picture list into a JSON array string and
 * sends it with the topic id and name, the optional sentence and the priority. parseResponse
 * stores the server's result code and message, and on success reads the created section and an
 * optional tip from the "data" object. onSuccess saves that parsed section, increments the cached
 * topic's counters and the community user's section total, so it depends on the fields
 * parseResponse fills.
 */
package com.branoro.mall.community.action;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branoro.mall.App;
import com.branoro.mall.base.datasource.request.AbsoluteUrlRequest;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.community.parser.TopicJsonParser;
import com.branoro.mall.community.model.CommentInfo;
import com.branoro.mall.community.model.PicInfo;
import com.branoro.mall.community.model.Section;
import com.branoro.mall.community.model.TipInfo;
import com.branoro.mall.community.model.Topic;
import com.branoro.mall.community.db.AppDatabase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateSectionRequest extends BaseDataSource {
    private final long topicId;
    private final String topicName;
    private final String sentence;
    private final int priority;
    /**
     * Must not be null, because createBaseRequest calls isEmpty on it without a check.
     */
    private List<PicInfo> pictures;
    /**
     * Stays null unless a successful response carries a "data" object; onSuccess saves this value
     * as it is.
     */
    private Section section;
    /**
     * Null unless the response's "data" object contains a "tip" object, so callers of getTip must
     * allow for null.
     */
    private TipInfo tip;

    public CreateSectionRequest(Context context, long topicId, String topicName, String sentence,
                                List<PicInfo> pictures, int priority, DataSourceListener listener) {
        super(context, listener);

        this.topicId = topicId;
        this.topicName = topicName;
        this.sentence = sentence;
        this.pictures = pictures;
        this.priority = priority;
        disableCacheWrite();
        enableLogoutOnError();
    }

    public Section getSection() {
        return section;
    }

    @Override
    protected void parseResponse(String response) throws JSONException {
        JSONObject rootJson = new JSONObject(response);

        // The code and message are stored whatever their values; only the parsing of "data" below
        // depends on hasError().
        int code = JsonUtils.getErrorCode(rootJson);
        String info = JsonUtils.getErrorMessage(rootJson);

        setResultCode(code);
        setLoadKey(info);

        if (!hasError()) {
            JSONObject dataJson = rootJson.optJSONObject("data");

            if (dataJson != null) {
                section = TopicJsonParser.parseTopic(dataJson.optJSONObject("oSectionInfo"));

                JSONObject tipObj = dataJson.optJSONObject("tip");
                if (tipObj != null) {
                    // optString returns an empty string for a missing key, so a partial tip object
                    // gives empty fields rather than nulls.
                    tip = new TipInfo();
                    tip.title1 = tipObj.optString("title1");
                    tip.title2 = tipObj.optString("title2");
                    tip.confirmText = tipObj.optString("confirmTxt");
                    tip.cancelText = tipObj.optString("cancelTxt");
                    tip.confirmLink = tipObj.optString("confirmLink");
                }
            }
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        // Stays null when the list is empty or serialization does not finish; the picinfo
        // parameter below is then left out, because its boolean argument is false.
        String picJson = null;
        if (!pictures.isEmpty()) {
            try {
                // Each picture becomes one object, so two pictures give an array like
                // [{"url":"a","width":640,"height":480},{"url":"b","width":320,"height":240}].
                JSONArray jArray = new JSONArray();
                for (PicInfo pic : pictures) {
                    JSONObject jObject = new JSONObject();
                    jObject.put("url", pic.url);
                    jObject.put("width", pic.width);
                    jObject.put("height", pic.height);
                    jArray.put(jObject);
                }
                picJson = jArray.toString();
            } catch (Exception e) {

            }
        }

        String url = UrlUtils.buildApiUrl("/community/app_community/create_section");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        // The sentence and picture JSON are passed with a boolean that is false when the value is
        // null or empty; topicid, topicname, priority and the fixed relationtype are always
        // passed.
        request.addParam("topicid", topicId)
                .addParam("topicname", topicName)
                .addParam("sectionsentence", sentence, !TextUtils.isEmpty(sentence))
                .addParam("picinfo", picJson, !TextUtils.isEmpty(picJson))
                .addParam("priority", priority)
                .addParam("relationtype", 3);
        return request;
    }

    public TipInfo getTip() {
        return tip;
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();

        AppDatabase database = App.getInstance().getDatabase();
        // The section returned by the server is stored locally, so lists read from the database
        // show it without another fetch.
        database.saveSection(section);

        Topic topic = database.getPost(topicId);
        // Counters are only changed for a topic that is already cached; an unknown topic is
        // skipped. A new section counts toward both today's number and the total.
        if (topic != null) {
            ++topic.sectionNumToday;
            ++topic.sectionNum;
            database.savePost(topic);
        }

        // The shared community config object is changed in place and then persisted, so other
        // holders of the same object see the new total.
        CommentInfo config = App.getInstance().getCommunityManager().getConfig();
        ++config.sectionTotal;
        database.saveCommunityUser(config);
    }
}
