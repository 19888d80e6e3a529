/*
 * Dialog assembled by its nested Builder, which collects a title, message, up to three button
 * texts with listeners, and an optional custom view or single-line edit mode. create() inflates a
 * shared layout and fills or hides each part of it from the collected values, hiding the whole
 * button area when no button text is set. The Builder keeps the created dialog and its EditText,
 * so show() reuses the first dialog and getInputText reads the field once the dialog exists.
 */
package com.dornemex.youshang.android.scm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;

/**
 * 自定义的 Dialog
 * eg:<br/>
 * <pre>
 * CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this);
 * dialogBuilder.setTitle(R.string.my_dialog)
 *      .setMessage(R.string.do_you_delete_selected_data)
 *      .setPositiveButton(R.string.delete, new OnClickListener() { })
 *      .setNegativeButton(R.string.cancel, new OnClickListener() { });
 *      
 * CustomDialog dialog = dialogBuilder.create();
 * dialog.show();
 * </pre>
 *
 */
public class CustomDialog extends Dialog {
	
	/**
	 * Constructors are protected so dialogs are made through Builder.create().
	 */
	protected CustomDialog(Context context) {
		super(context);
	}
	
	protected CustomDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static class Builder{
		
		private Context context;
		
		private String title;
		
		private Drawable icon;
		
		private String message;
		
		private String positiveText;
		
		private String negativeText;
		
		private String neutralText;
		
		private View customView;
		
		private View contentView;
		
		private Drawable dividerDrawable;
		
		/**
		 * Applied only together with a non-null dividerDrawable; otherwise the layout's own line
		 * stays as it is.
		 */
		private int dividerVisibility = View.VISIBLE;
		
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;
		private OnClickListener neutralListener;
		
		/**
		 * When true, create shows the edit field in place of the message and ignores customView.
		 */
		private boolean editMode = false;
		private EditText editText;
		private String inputText;
		
		private CustomDialog dialog;
		
		public Builder(Context context){
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		public Builder setTitle(int titleId) {
			// The resource must be plain text: a styled string comes back as a Spanned, and the
			// String cast then throws ClassCastException.
			this.title = (String) context.getText(titleId);
			return this;
		}
		
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		
		public Builder setMessage(int messageId) {
			this.message = (String) context.getText(messageId);
			return this;
		}
		
		public Builder setCustomView(View view) {
			this.customView = view;
			return this;
		}
		
		public Builder setEditMode() {
			this.editMode = true;
			return this;
		}
		
		public Builder setInputText(String text) {
			this.inputText = text;
			return this;
		}
		
		/**
		 * Returns trimmed text, or "" before create() or when edit mode is off.
		 */
		public String getInputText() {
			if (editText != null) {
				return editText.getText().toString().trim();
			}
			return "";
		}
		
		/**
		 * Null until create() runs with edit mode on.
		 */
		public EditText getEditText() {
			return this.editText;
		}
		
		/**
		 * A null text hides the button; a null listener leaves it visible with no click handler.
		 */
		public Builder setPositiveButton(String text, OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}
		
		public Builder setPositiveButton(int textId, OnClickListener listener) {
			this.positiveText = (String) context.getText(textId);
			this.positiveListener = listener;
			return this;
		}
		
		public Builder setNegativeButton(String text, OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}
		
		public Builder setNegativeButton(int textId, OnClickListener listener) {
			this.negativeText = (String) context.getText(textId);
			this.negativeListener = listener;
			return this;
		}
		
		public Builder setNeutralButton(String text, OnClickListener listener) {
			this.neutralText = text;
			this.neutralListener = listener;
			return this;
		}
		
		public Builder setNeutralButton(int textId, OnClickListener listener) {
			this.neutralText = (String) context.getText(textId);
			this.neutralListener = listener;
			return this;
		}
		
		/**
		 * Each call inflates a fresh layout and makes a new dialog, replacing contentView,
		 * editText and the stored dialog.
		 */
		public CustomDialog create(){
			final CustomDialog dialog ;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.view_common_dialog, null);
			dialog = new CustomDialog(context, R.style.custom_dialog_no_title);
			dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			//设置标题
			((TextView)contentView.findViewById(R.id.custom_dialog_title)).setText(title);
			
			//设置按钮区
			View buttonPannel = contentView.findViewById(R.id.custom_dialog_buttons);
			
			ImageView iconView = (ImageView) contentView.findViewById(R.id.custom_dialog_icon);
			// The icon view is hidden whenever no icon is set.
			if(icon!=null){
				iconView.setVisibility(View.VISIBLE);
				iconView.setImageDrawable(icon);
			}else{
				iconView.setVisibility(View.GONE);
			}
			
			//表头与内容之间的线条
			View lineView = contentView.findViewById(R.id.custom_dialog_line);
			if(dividerDrawable!=null){
				lineView.setBackgroundDrawable(dividerDrawable);
				lineView.setVisibility(dividerVisibility);
			}
			
			//设置消息内容
			if (message != null) {
                ((TextView) contentView.findViewById(R.id.custom_dialog_message)).setText(message);
            }
			
			//如果是编辑模式  message默认隐藏 显示edittext
			if(editMode){
				// Edit mode hides the message view even when a message was set.
				View messageView = contentView.findViewById(R.id.custom_dialog_message);
				messageView.setVisibility(View.GONE);
				editText = (EditText) contentView.findViewById(R.id.custom_dialog_edit);
				editText.setVisibility(View.VISIBLE);
			}
			
            // Edit mode takes precedence: a custom view is added only when edit mode is off, and
            // it replaces every child of the content container.
            if (editMode) {
                editText.setText(inputText);
                if (!TextUtils.isEmpty(inputText)) {
                    // Puts the cursor after the preset text, e.g. "abc" places it at 3, so typing
                    // appends.
                    editText.setSelection(inputText.length());
                }
            } else if (customView != null) {
                LinearLayout content = (LinearLayout) contentView.findViewById(R.id.custom_dialog_content);
                content.removeAllViews();
                content.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
			
			if (positiveText != null) {
                Button positiveButton = (Button) contentView.findViewById(R.id.custom_dialog_positive);
                positiveButton.setText(positiveText);
                if (positiveListener != null) {
                    // The listener receives the dialog and BUTTON_POSITIVE; nothing here dismisses
                    // the dialog on click, so the listener must close it if needed.
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                contentView.findViewById(R.id.custom_dialog_positive).setVisibility(View.GONE);
            }
			
			if (neutralText != null) {
                Button neutralButton = (Button) contentView.findViewById(R.id.custom_dialog_neutral);
                neutralButton.setText(neutralText);
                if (neutralListener != null) {
                    neutralButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                    });
                }
            } else {
                contentView.findViewById(R.id.custom_dialog_neutral).setVisibility(View.GONE);
            }
			
			if (negativeText != null) {
                Button negativeButton = (Button) contentView.findViewById(R.id.custom_dialog_negative);
                negativeButton.setText(negativeText);
                if (negativeListener != null) {
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                contentView.findViewById(R.id.custom_dialog_negative).setVisibility(View.GONE);
            }
			
			//如果没有button 则不显示
			if (negativeText == null && positiveText == null && neutralText == null) {
				buttonPannel.setVisibility(View.GONE);
			}
			dialog.setContentView(contentView);
			// Stored so show() reuses this dialog instead of building another.
			this.dialog = dialog;
			return dialog;
		}
		
		public View getContentView(){
			if(contentView!=null){
				return contentView;
			}
			return null;
		}
		
		/**
		 * Builds only on the first call, so Builder changes made after the first show() are not
		 * applied.
		 */
		public CustomDialog show() {
			if (dialog == null) {
				dialog = create();
			}
			dialog.show();
			return dialog;
		}
		
	}
}
