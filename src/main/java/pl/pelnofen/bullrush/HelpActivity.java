package pl.pelnofen.bullrush;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Help screen: shows how to play and returns to the main menu, whose music keeps playing.
 */
public class HelpActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pomoc);
		Button back = (Button) findViewById(R.id.BUTTON_help_back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Finishing returns to the menu screen underneath rather than opening a new one, so that
		// menu and its music carry on.
		if (v.getId() == R.id.BUTTON_help_back)
			finish();
	}
}
