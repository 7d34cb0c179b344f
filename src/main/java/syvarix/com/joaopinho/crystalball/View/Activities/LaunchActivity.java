/*
 * Forwards the launch straight to ViewController and finishes itself at once, so this activity
 * does not stay in the back stack.
 */
package syvarix.com.joaopinho.crystalball.View.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LaunchActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, ViewController.class));
        finish();
    }
}
