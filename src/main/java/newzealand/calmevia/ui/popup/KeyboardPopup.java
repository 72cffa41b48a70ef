/*
 * Shows a full-width popup number pad that reports each pressed digit to a caller-supplied
 * listener. Its ten digit buttons get a fresh shuffle of 0–9 every time the pad is shown. The
 * constructor inflates the layout and sizes the window, then initViews binds the buttons and
 * attaches their click handlers. Both show methods first call updateKeyBoard, which relabels the
 * buttons from getRandomNum, and only then display the popup. The confirm button only dismisses
 * the pad.
 */
package newzealand.calmevia.ui.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import java.util.Random;

import newzealand.calmevia.ui.R;

public class KeyboardPopup extends PopupWindow{

	/**
	 * Each digit key is only a screen position, because its label is reassigned from the shuffle
	 * on every show.
	 */
	private Button btn0;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	private Button btn6;
	private Button btn7;
	private Button btn8;
	private Button btn9;
	private Button btnSure;
	private View keyboardView;
	/**
	 * Holds the last digit reported to the listener; every press writes it, but nothing in this
	 * class reads it.
	 */
	private String keyBoardSelectResult;

	/**
	 * Every digit handler calls this directly, so the constructor needs a non-null listener.
	 */
	private KeyBoardNumberSelectedListener onKeyBoardNumberSelectedListener;
	
	/** 
	 *9宫格随机键盘
	 */
	public KeyboardPopup(Activity context, KeyBoardNumberSelectedListener onKeyBoardNumberSelectedListener) {
		super(context);
		this.onKeyBoardNumberSelectedListener = onKeyBoardNumberSelectedListener;
		// The layout is inflated without a parent, so the popup's size comes from the setWidth and
		// setHeight calls below.
		keyboardView = context.getLayoutInflater().inflate(R.layout.random_keyboard, null);
		setContentView(keyboardView);
		
		Display display = context.getWindowManager().getDefaultDisplay();
		// Width is the full display width in pixels and height wraps the pad, so the pad spans the
		// screen from edge to edge.
		setWidth(display.getWidth());
		setHeight(LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		initViews();
	}
	
	/**
	 * This must run after keyboardView is inflated, because every lookup searches that view.
	 */
	private void initViews() {
		btn0 = (Button) keyboardView.findViewById(R.id.keyboard_btn0);
		btn1 = (Button) keyboardView.findViewById(R.id.keyboard_btn1);
		btn2 = (Button) keyboardView.findViewById(R.id.keyboard_btn2);
		btn3 = (Button) keyboardView.findViewById(R.id.keyboard_btn3);
		btn4 = (Button) keyboardView.findViewById(R.id.keyboard_btn4);
		btn5 = (Button) keyboardView.findViewById(R.id.keyboard_btn5);
		btn6 = (Button) keyboardView.findViewById(R.id.keyboard_btn6);
		btn7 = (Button) keyboardView.findViewById(R.id.keyboard_btn7);
		btn8 = (Button) keyboardView.findViewById(R.id.keyboard_btn8);
		btn9 = (Button) keyboardView.findViewById(R.id.keyboard_btn9);
		btnSure = (Button) keyboardView.findViewById(R.id.btn_sure);
		
		setBtnsClickListener();
	}

	private void setBtnsClickListener() {
		btn0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler reports the button's current label, not its position: if the shuffle
				// put 7 on btn0, pressing it sends "7".
				keyBoardSelectResult = btn0.getText().toString();
				onKeyBoardNumberSelectedListener.onKeyBoardNumberSelectedFinish(keyBoardSelectResult);
			}
		});
		
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyBoardSelectResult = btn1.getText().toString();
				onKeyBoardNumberSelectedListener.onKeyBoardNumberSelectedFinish(keyBoardSelectResult);
			}
		});
		
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyBoardSelectResult = btn2.getText().toString();
				onKeyBoardNumberSelectedListener.onKeyBoardNumberSelectedFinish(keyBoardSelectResult);
			}
		});
		
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyBoardSelectResult = btn3.getText().toString();
				onKeyBoardNumberSelectedListener.onKeyBoardNumberSelectedFinish(keyBoardSelectResult);
			}
		});
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyBoardSelectResult = btn4.getText().toString();
				onKeyBoardNumberSelectedListener.onKeyBoardNumberSelectedFinish(keyBoardSelectResult);
			}
		});
		btn5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyBoardSelectResult = btn5.getText().toString();
				onKeyBoardNumberSelectedListener.onKeyBoardNumberSelectedFinish(keyBoardSelectResult);
			}
		});
		btn6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyBoardSelectResult = btn6.getText().toString();
				onKeyBoardNumberSelectedListener.onKeyBoardNumberSelectedFinish(keyBoardSelectResult);
			}
		});
		btn7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyBoardSelectResult = btn7.getText().toString();
				onKeyBoardNumberSelectedListener.onKeyBoardNumberSelectedFinish(keyBoardSelectResult);
			}
		});
		btn8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyBoardSelectResult = btn8.getText().toString();
				onKeyBoardNumberSelectedListener.onKeyBoardNumberSelectedFinish(keyBoardSelectResult);
			}
		});
		btn9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyBoardSelectResult = btn9.getText().toString();
				onKeyBoardNumberSelectedListener.onKeyBoardNumberSelectedFinish(keyBoardSelectResult);
			}
		});
		
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm only closes the popup; digits have already gone to the listener one
				// press at a time.
				KeyboardPopup.this.dismiss();
			}
		});
	}

	/**
	 * Builds a random permutation of 0–9 by rejection: each slot keeps drawing until it gets a
	 * digit that is not yet used.
	 */
	private int[] getRandomNum(){
		Random random = new Random();
		int[] array = new int[10];
		boolean isDuplicate = true;
		boolean isFirst = true;
		for (int i = 0; i < array.length; i++) {
			// Draws get costlier as slots fill; the last slot accepts only one of ten values,
			// which takes about ten draws on average.
			while(true){
				int num = random.nextInt(10);
				// the array starts filled with 0, so the first 0 drawn keeps the default slot value
				if(num == 0 && isFirst){
					isFirst = false;
					isDuplicate = false;
					break;
				}
				// Unfilled slots still hold 0, so after the first 0 any later 0 counts as a
				// duplicate and is drawn again. A nonzero draw is kept only if no slot holds it
				// yet: after [3, 0, 5, ...] a draw of 5 repeats, while a draw of 8 fills the
				// fourth slot.
				for (int j : array) {
					if(num == j){
						isDuplicate = true;
						break;
					}else{
						isDuplicate = false;
					}
				}
				if (!isDuplicate) {
					array[i] = num;
					break;
				}
			}
		}
		return array;
	}
	
	public void updateKeyBoard(){
		int[] numArr = this.getRandomNum();
		// Button k shows numArr[k], so the on-screen order of digits changes on every call.
		btn0.setText(numArr[0] + "");
		btn1.setText(numArr[1] + "");
		btn2.setText(numArr[2] + "");
		btn3.setText(numArr[3] + "");
		btn4.setText(numArr[4] + "");
		btn5.setText(numArr[5] + "");
		btn6.setText(numArr[6] + "");
		btn7.setText(numArr[7] + "");
		btn8.setText(numArr[8] + "");
		btn9.setText(numArr[9] + "");
	}
	
	/** 
	 *描述：将键盘显示在指定位置
	 */
	public void updateAndShowKeyBoard(View parent) {
		// Relabels the keys first so each display gets a new shuffle, then pins the popup to the
		// bottom of the window that holds parent.
		this.updateKeyBoard();
		// gravity: Gravity.BOTTOM
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		// Applies the popup's current size and settings to the window that is now showing.
		this.update();
	}

	/** 
	 *描述：将键盘放在具体的某个View下面(vAsDropDown)
	 */
	public void updateAndShowKeyBoardBelowPasswordEdit(View parent) {
		this.updateKeyBoard();
		// Anchors the pad below parent's bottom-left corner, shifted 10 pixels right and 10 pixels
		// down.
		this.showAsDropDown(parent, 10, 10);
		this.update();
	}
	
	public interface KeyBoardNumberSelectedListener {
		public void onKeyBoardNumberSelectedFinish(String result);
	} 
}
