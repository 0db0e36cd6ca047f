/*
 * Handles speaker and audience-question work for the current event, chosen by the "actionId"
 * extra. The fetch paths either use a JSON reply already in hand or request one from the server.
 * The static processResponse_* methods then build Speaker objects, store them through SpeakerDAO
 * and send a refresh broadcast. New questions and votes are written locally and broadcast first,
 * then sent to the server. The reply to a question maps its client-generated id to the server's
 * id, and the reply to a vote is passed back through getQuestions. Deletes change local storage
 * only.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.cityConn.Beans.Response;
import velvinia.cityConn.Beans.Speaker;
import velvinia.cityConn.DAO.SpeakerDAO;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerService
        extends JobIntentService {

    /**
     * Values of the "actionId" extra. A missing extra gives 0, so no case runs.
     */
    public static final int ACTION_GETSPEAKERS = 1;
    public static final int ACTION_GETQUESTIONS = 2;
    public static final int ACTION_ASKQUESTION = 3;
    public static final int ACTION_VOTEQUESTION = 4;
    public static final int ACTION_DELETESPEAKER = 5;
    public static final int ACTION_DELETEQUESTION = 6;

    /**
     * Speaker changes use this action string and question changes the next one; deleteSpeaker
     * sends both.
     */
    public static String speakerRefresh_intentBroadcastName = "velvinia.cityConn.broadcastIntent.Speakers";
    public static String questionRefresh_intentBroadcastName = "velvinia.cityConn.broadcastIntent.Questions";

    Context context = this;

    @Override
    public void onHandleWork(Intent intent) {
        switch (intent.getIntExtra("actionId", 0)) {
            case ACTION_GETSPEAKERS:
                getSpeakers(intent.getStringExtra("response"), intent.getStringExtra("eventId"));
                break;
            case ACTION_GETQUESTIONS:
                getQuestions(intent.getStringExtra("response"), intent.getStringExtra("eventId"));
                break;
            case ACTION_ASKQUESTION:
                askQuestion(intent.getStringExtra("question"), intent.getStringExtra("speakerId"));
                break;
            case ACTION_VOTEQUESTION:
                // A missing "vote" extra becomes 0, which is still stored and sent.
                sendVote(intent.getStringExtra("questionId"), intent.getIntExtra("vote", 0), intent.getStringExtra("speakerId"));
                break;
            case ACTION_DELETESPEAKER:
                deleteSpeaker(intent.getStringExtra("speakerId"), intent.getStringExtra("eventId"));
                break;
            case ACTION_DELETEQUESTION:
                deleteQuestion(intent.getStringExtra("questionId"), intent.getStringExtra("eventId"));
                break;
        }
    }

    /**
     * Uses recvdResponse when StringUtils.isValid accepts it; sendVote relies on this to apply its
     * reply without a second request. Otherwise it requests the event's questions from the server.
     */
    public void getQuestions(String recvdResponse, String tripId)
    {
        String response; HashMap dataToSend = new HashMap();
        Response responseBean;

        // Valid input is parsed directly, with no network call.
        if (StringUtils.isValid(recvdResponse))
            processResponse_questions(recvdResponse, tripId, context);
        else {
            dataToSend.put("eventId", tripId);

            response = new NetworkUtils(context, dataToSend, false, Urls.getUrl(Urls.speakers_getQuestions), 54, false, true)
                    .getResponse();

            responseBean = new Response(response, context);

            if (responseBean.isSuccess()) {
                processResponse_questions(responseBean.getResponse_jsonStr(), tripId, context);
            }
            else
                ErrorService.reportError("NetworkResponseError", null, "SpeakerService :: getQuestions() - " + responseBean.getStatusMsg(), context);
        }
    }

    /**
     * Every element needs speakerId, speaker, id, question, askerUserName, askerSecondaryUserId
     * and status; if any is missing, getString or getInt throws and the whole batch is reported
     * and dropped. "votes" is optional and kept as JSON text. Without "questions" nothing is
     * stored or broadcast. An empty array still calls insertQuestions with an empty list and
     * broadcasts.
     */
    public static void processResponse_questions(String responseString, String tripId, Context context)
    {
        JSONObject jsonObject;
        JSONArray questionsArray;

        ArrayList<Speaker> questionList = new ArrayList<>();

        Speaker question;

        if (StringUtils.isValid(responseString)) {
            try {
                jsonObject = new JSONObject(responseString);

                if (jsonObject.has("questions")) {
                    questionsArray = jsonObject.getJSONArray("questions");

                    for (int answerCtr = 0; questionsArray != null && answerCtr < questionsArray.length(); answerCtr++) {
                        // Constructor order, matching askQuestion: speaker id, speaker name,
                        // question id, question text, asker name, asker secondary id, votes JSON,
                        // status.
                        question = new Speaker(
                                questionsArray.getJSONObject(answerCtr).getString("speakerId"),
                                questionsArray.getJSONObject(answerCtr).getString("speaker"),
                                questionsArray.getJSONObject(answerCtr).getString("id"),
                                questionsArray.getJSONObject(answerCtr).getString("question"),
                                questionsArray.getJSONObject(answerCtr).getString("askerUserName"),
                                questionsArray.getJSONObject(answerCtr).getString("askerSecondaryUserId"),
                                (questionsArray.getJSONObject(answerCtr).has("votes")) ? questionsArray.getJSONObject(answerCtr).getJSONArray("votes").toString() : null,
                                questionsArray.getJSONObject(answerCtr).getInt("status")
                        );

                        questionList.add(question);
                    }
                    //----- insert questions into database
                    new SpeakerDAO(context, tripId).insertQuestions(questionList);
                    // Sent after the insert, so receivers that read SpeakerDAO see the new rows.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(questionRefresh_intentBroadcastName));
                }
            } catch (JSONException e) {
                ErrorService.reportError("JSONException", e.getStackTrace(), "SpeakerService :: processResponse_speakers()", context);
            }

        }
    }

    /**
     * Same reuse-or-fetch rule as getQuestions, applied to the speaker list.
     */
    public void getSpeakers(String recvdResponse, String tripId)
    {
        String response; HashMap dataToSend = new HashMap();
        Response responseBean;

        if (StringUtils.isValid(recvdResponse))
            processResponse_speakers(recvdResponse, tripId, context);
        else {
            dataToSend.put("eventId", tripId);

            response = new NetworkUtils(context, dataToSend, false, Urls.getUrl(Urls.speakers_get), 53, false, true)
                    .getResponse();

            responseBean = new Response(response, context);

            if (responseBean.isSuccess()) {
                processResponse_speakers(responseBean.getResponse_jsonStr(), tripId, context);
            }
            else
                ErrorService.reportError("NetworkResponseError", null, "SpeakerService :: getSpeakers() - " + responseBean.getStatusMsg(), context);
        }
    }

    /**
     * Speakers carry only an id and a name; the question fields stay null and status is 0. A
     * missing "id" or "name" in any element aborts the batch before anything is stored.
     */
    public static void processResponse_speakers(String responseString, String tripId, Context context)
    {
        JSONObject jsonObject;
        JSONArray speakersArray;

        ArrayList<Speaker> speakerList = new ArrayList<>();

        if (StringUtils.isValid(responseString)) {
            try {
                jsonObject = new JSONObject(responseString);

                if (jsonObject.has("speakers")) {
                    speakersArray = jsonObject.getJSONArray("speakers");

                    for (int answerCtr = 0; speakersArray != null && answerCtr < speakersArray.length(); answerCtr++)
                        speakerList.add(new Speaker(
                                speakersArray.getJSONObject(answerCtr).getString("id"),
                                speakersArray.getJSONObject(answerCtr).getString("name"),
                                null, null, null, null, null, 0
                            )
                        );

                    //----- insert speakers into database
                    new SpeakerDAO(context, tripId).insertSpeakers(speakerList);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(speakerRefresh_intentBroadcastName));
                }
            } catch (JSONException e) {
                ErrorService.reportError("JSONException", e.getStackTrace(), "SpeakerService :: processResponse_speakers()", context);
            }

        }
    }

    /**
     * Stores the question under a locally generated id so it shows at once, then sends it. The
     * server's reply supplies its own id, which processResponse_askQuestion swaps in.
     */
    public void askQuestion(String question, String speakerId)
    {
        String clientQuestionId = Speaker.generateLocalId(), tripId;
        String response; HashMap dataToSend = new HashMap();
        SpeakerDAO speakerListDAO;
        Response responseBean;

        ArrayList<Speaker> questionList = new ArrayList<>();

        tripId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);

        //----- update question in DB
        speakerListDAO = new SpeakerDAO(context, tripId);

        // The speaker name is taken from the first result SpeakerDAO returns for speakerId, so
        // that speaker is expected to be stored already. New questions start with null votes and
        // status 0.
        questionList.add(new Speaker(
                speakerId,
                ((Speaker) speakerListDAO.getSpeakers(speakerId, false).get(0)).getSpeakerName(),
                clientQuestionId,
                question,
                HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_UserName", context),
                HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context),
                null,
                0
        ));

        new SpeakerDAO(context, tripId).insertQuestions(questionList);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(questionRefresh_intentBroadcastName));

        //----- send question to server
        dataToSend.put("eventId", tripId);
        dataToSend.put("question", question);
        dataToSend.put("speakerId", speakerId);
        // Sent so the reply can echo it back next to the server id; without it the local row could
        // not be matched.
        dataToSend.put("clientQuestionId", clientQuestionId);

        response = new NetworkUtils(context, dataToSend, false, Urls.getUrl(Urls.speakers_insertQuestion), 55, false, true)
                .getResponse();

        responseBean = new Response(response, context);

        if (responseBean.isSuccess()) {
            processResponse_askQuestion(responseBean.getResponse_jsonStr(), tripId, context);
        }
        else
            ErrorService.reportError("NetworkResponseError", null, "SpeakerService :: askQuestion() - " + responseBean.getStatusMsg(), context);
    }

    /**
     * Both ids must be present and pass StringUtils.isValid. Otherwise the local question keeps
     * its client id and no broadcast is sent.
     */
    public static void processResponse_askQuestion(String responseString, String tripId, Context context)
    {
        JSONObject jsonObject;
        String clientQuestionId = null, serverQuestionId = null;

        if (StringUtils.isValid(responseString)) {
            try {
                jsonObject = new JSONObject(responseString);

                if (jsonObject.has("clientQuestionId"))
                    clientQuestionId = jsonObject.getString("clientQuestionId");

                if (jsonObject.has("serverQuestionId"))
                    serverQuestionId = jsonObject.getString("serverQuestionId");

                if (StringUtils.isValid(clientQuestionId) && StringUtils.isValid(serverQuestionId)) {

                    //----- update question in DB
                    new SpeakerDAO(context, tripId).updateQuestionId(clientQuestionId, serverQuestionId);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(questionRefresh_intentBroadcastName));
                }
            } catch (JSONException e) {
                ErrorService.reportError("JSONException", e.getStackTrace(), "SpeakerService :: processResponse_askQuestion()", context);
            }

        }
    }

    /**
     * Loads the question by id, lets Speaker.addVote change its votes, and saves it, so the vote
     * shows before the server replies.
     */
    public void sendVote(String questionId, int voteStatus, String speakerId)
    {
        String tripId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);

        SpeakerDAO speakerDAO = new SpeakerDAO(context, tripId);
        // questionId must match a stored question, since the first result is the one updated.
        ArrayList<Speaker> answerList = speakerDAO.getQuestions(null, questionId);
        
        String response; HashMap dataToSend = new HashMap();
        Response responseBean;

        //----- update vote in DB
        answerList.get(0).addVote(voteStatus, context);
        // The changed question is saved through insertQuestions, the same call used for fetched
        // questions.
        new SpeakerDAO(context, tripId).insertQuestions(answerList);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(questionRefresh_intentBroadcastName));

        //----- send vote to server
        dataToSend.put("eventId", tripId);
        dataToSend.put("questionId", questionId);
        dataToSend.put("vote", Integer.toString(voteStatus));
        dataToSend.put("speakerId", speakerId);

        response = new NetworkUtils(context, dataToSend, false, Urls.getUrl(Urls.speakers_sendVote), 56, false, true)
                .getResponse();

        responseBean = new Response(response, context);

        // A successful reply is parsed as a question list. If its body is rejected by
        // StringUtils.isValid, getQuestions falls back to a fresh server fetch.
        if (responseBean.isSuccess()) {
            //----- process response
            getQuestions(responseBean.getResponse_jsonStr(), tripId);
        }
        else
            ErrorService.reportError("NetworkResponseError", null, "SpeakerService :: sendVote() - " + responseBean.getStatusMsg(), context);
    }

    /**
     * Local delete only; no server call is made.
     */
    public void deleteSpeaker(String speakerId, String tripId)
    {
        new SpeakerDAO(context, tripId).deleteSpeaker(speakerId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(speakerRefresh_intentBroadcastName));
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(questionRefresh_intentBroadcastName));
    }

    /**
     * Removes only the local question. Unlike askQuestion and sendVote, nothing is sent to the
     * server.
     */
    public void deleteQuestion(String questionId, String tripId)
    {
        new SpeakerDAO(context, tripId).deleteQuestion(questionId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(questionRefresh_intentBroadcastName));
    }
}
