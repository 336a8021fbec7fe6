/*
 * Reads a video id and a comma-separated playlist from two text fields, then starts
 * SytarioMainActivity with the chosen id under "id" and a JSON string of player parameters under
 * "data".
 */
package ru.sytario.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterActivity extends AppCompatActivity implements View.OnClickListener{
    private String _id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_enter);

        Button start = (Button)findViewById(R.id.startBtn);
        start.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        EditText edit1 = (EditText)findViewById(R.id.plValue);
        String playList = edit1.getText().toString();
        EditText edit2 = (EditText)findViewById(R.id.videoIdValue);
        String videoId = edit2.getText().toString();
        // An empty video id falls back to the first playlist entry. split always returns at least
        // one element, so for "abc,def" the id becomes "abc", while "" or ",abc" yields an empty
        // id that the check below catches.
        if(videoId.isEmpty() && playList.split(",").length > 0){
            videoId = playList.split(",")[0];
        }

        if(videoId.isEmpty()){
            Toast.makeText(this, "set video id or playlist before playing", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, SytarioMainActivity.class);
        intent.putExtra("id", videoId);

        JSONObject params = new JSONObject();
        // If a put fails, "data" is left off and the activity still starts with only the id.
        try {
            params.put("midroll_timeout", 100);
            params.put("ref", "100500");
            intent.putExtra("data", params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        startActivity(intent);
    }
}
