package com.iflytek.uvoice.res;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.Prog;

/**
 * Plays the works in the "works" extra ("prog" names its programme).
 */
public class WorksPlayActivity extends BaseTitleActivity {
	@Override
	protected BasePage createPage() {
		return new WorksPlayPage(this, (BaseWorks) getIntent().getSerializableExtra("works"),
				(Prog) getIntent().getSerializableExtra("prog"));
	}

	@Override
	protected void onShare() {
		((WorksPlayPage) page).onShareClicked();
	}
}
