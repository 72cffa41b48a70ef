/*
 * Shows the about screen. onCreate sets the layout, binds the title bar and version label, and
 * fills in the version name. onResume attaches the shake listener to the root view each time the
 * screen comes back to the foreground.
 */
package newzealand.calmevia.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevia.util.QGUtils;
import com.calmevia.util.ShakeManager;

import newzealand.calmevia.ui.BaseActivity;
import newzealand.calmevia.ui.R;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView mTitleLeftBtn;
	private TextView mTitleTxt,mVersionTxt;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        initViews();
        initData();    
    }
    
	@Override
	protected void onResume() {
		// Binding in onResume rather than onCreate attaches the listener again whenever this
		// screen becomes visible.
		super.onResume();
		// 初始化摇一摇监听
		ShakeManager.getInstance().initShakePhoneView(findViewById(R.id.about), mContext);
	}

    private void initViews(){
    	mTitleTxt = (TextView) findViewById(R.id.title_center_label);
    	mTitleTxt.setText(R.string.about);
		mTitleLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mTitleLeftBtn.setOnClickListener(this);
		mVersionTxt = (TextView) findViewById(R.id.about_version_name);
    }
    
    /**
     * Any exception while reading the version is swallowed, so the label keeps its layout default.
     */
    private void initData(){
		try{
			mVersionTxt.setText(getVersionName());
		}catch(Exception e){
		}
    }

	private String getVersionName() {
		return QGUtils.getVerName(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		// The title bar's left button closes the screen.
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}		
	}
}
