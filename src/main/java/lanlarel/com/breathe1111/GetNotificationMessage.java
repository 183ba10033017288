/*
 * Fetches notification content from the backend with an HTTP GET and parses the reply as a JSON
 * array. getMessage returns the "copy" field of the first element, or an empty string.
 * getDisplayMessage maps the whole array onto message objects with Gson, or returns null. An
 * IOException or JSONException leaves each method's fallback in place, and each call makes its own
 * request, so the two methods share no state.
 */
package lanlarel.com.breathe1111;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNotificationMessage {

    public String getMessage()
    {
        String repString = "";
        try {
            Response response = WebService.doHttpGet("http://app-backend.example/homepage_api/");
            String jsonString = response.body().string();
            JSONArray mainArray = new JSONArray(jsonString);
            // An empty array leaves the empty string; a first element with no "copy" key throws
            // JSONException, which also yields the empty string.
            if(mainArray.length() > 0) {
                JSONObject temp = mainArray.getJSONObject(0);
                repString = temp.getString("copy");
            }

        } catch (IOException e) {
            // keep the empty result
        } catch (JSONException e) {
            // keep the empty result
        }
        return  repString;
    }

    public List<message> getDisplayMessage(){
        List<message> messageList = null;
        try {
            Response response = WebService.doHttpGet("http://app-backend.example/notifications/");
            String jsonString = response.body().string();
            // Parsing with JSONArray first means a reply that is not a JSON array fails as
            // JSONException and returns null before Gson runs.
            JSONArray mainArray = new JSONArray(jsonString);
            Gson gson = new Gson();
            Type type = new TypeToken<List<message>>() {
            }.getType();
            messageList = gson.fromJson(mainArray.toString(), type);
        }
        catch (IOException e) {
            // keep the null result
        } catch (JSONException e) {
            // keep the null result
        }
        return  messageList;
    }

    /**
     * Gson fills these fields by exact name, case included, so each must match its JSON key; a key
     * absent from the reply leaves its field null.
     */
    class message {
        String ID;
        String notification;
        String title;
        String url;
        String created;
        String updated;
    }
}
