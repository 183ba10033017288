/*
 * Reads tweet data from the backend's twitter endpoint, which answers with a JSON array.
 * getTweetURL and getTweet each fetch that endpoint separately. They return the "URL" or "copy"
 * field of the first element, or an empty string on an empty array, a missing key, or a network or
 * JSON error. getTwitterMessage fetches it a third time, maps every element onto tweet objects
 * with Gson and returns null on error. Calling the first two back to back makes two requests, so
 * the URL and text may come from different replies.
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

public class GetTwitterMessage {

    public String getTweetURL()
    {
        String repString = "";
        try {
            Response response = WebService.doHttpGet("http://app-backend.example/twitter/");
            String jsonString = response.body().string();
            JSONArray mainArray = new JSONArray(jsonString);
            // Only the first element is read; for a reply holding two tweets, the URL of the one
            // listed first is returned.
            if(mainArray.length() > 0) {
                JSONObject temp = mainArray.getJSONObject(0);
                repString = temp.getString("URL");
            }

        } catch (IOException e) {
            // keep the empty result
        } catch (JSONException e) {
            // keep the empty result
        }
        return  repString;
    }

    public String getTweet()
    {
        String repString = "";
        try {
            Response response = WebService.doHttpGet("http://app-backend.example/twitter/");
            String jsonString = response.body().string();
            JSONArray mainArray = new JSONArray(jsonString);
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

    public List<tweet> getTwitterMessage(){
        List<tweet> tweetList = null;
        try {
            Response response = WebService.doHttpGet("http://app-backend.example/twitter/");
            String jsonString = response.body().string();
            JSONArray mainArray = new JSONArray(jsonString);
            Gson gson = new Gson();
            Type type = new TypeToken<List<tweet>>() {
            }.getType();
            tweetList = gson.fromJson(mainArray.toString(), type);
        }
        catch (IOException e) {
            // keep the null result
        } catch (JSONException e) {
            // keep the null result
        }
        return  tweetList;
    }

    /**
     * Gson matches fields to keys by exact name, so URL must stay upper case to match the key that
     * getTweetURL reads.
     */
    class tweet {
        String ID;
        String copy;
        String URL;

        String created;
        String updated;
    }
}
