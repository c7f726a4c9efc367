/*
 * Scales layout values designed for a 480x800 reference screen (800x480 in landscape) to the
 * actual screen and applies them as RelativeLayout parameters. The constructor stores screen size
 * and density in static fields, so the latest instance's values apply to every instance.
 * Horizontal values scale by Judge_Proportion_x, vertical ones by Judge_Proportion_y and text size
 * by their average; each Restore method builds fresh LayoutParams with two rules anchored to one
 * view id.
 */
package tw.norrafen.iBabyViewer;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Picture_operations_RelativeLayout {

	private static int widthPixels;
	private static int heightPixels;

	private static int Default_widthPixels=480;
	private static int Default_heightPixels=800;
	private static float density;
	
	/**
	 * Orientation 0 keeps w and h; any other value swaps them along with the reference size, so
	 * each ratio compares like axes.
	 */
	public Picture_operations_RelativeLayout(int w, int h, float dens, int SCREEN_ORIENTATION)
	{		
		if (SCREEN_ORIENTATION==0)
		{
			Default_widthPixels=480;
			Default_heightPixels=800;
			widthPixels=w;
			heightPixels=h;
		}
		else
		{
			Default_widthPixels=800;
			Default_heightPixels=480;
			widthPixels=h;
			heightPixels=w;
		}
		density=dens;
	}
	
	public double Judge_Proportion_x()
	{
		double proportion;
		// Ratio of actual pixels to the reference size in pixels; e.g. 1080 wide at density 3.0
		// gives 1080/(480*3) = 0.75. The 1.0 forces floating-point division.
		proportion=widthPixels/(Default_widthPixels*1.0*density);	
		return proportion;
	}	
	public double Judge_Proportion_y()
	{
		double proportion;
		proportion=heightPixels/(Default_heightPixels*1.0*density);	
		return proportion;
	}
	
	public int Restore_textsize(int Textsize)
	{
		double proportion;

		// Example: x ratio 0.75 and y ratio 0.9 average to 0.825, so a size of 20 gives 16.5,
		// truncated to 16.
		proportion=(Judge_Proportion_x()+Judge_Proportion_y())/2;

		return (int) (Textsize*proportion);
	}
	
	public void Restore_view(int Textsize,int width, int height, int marginLeft, int marginTop,
			int layoutName1, int layoutName2, int layoutName, String txt_contex,  View view) {
		
		// Sizes and margins are truncated to int when they are put into the LayoutParams below.
		double Restore_marginLeft=marginLeft*Judge_Proportion_x();
		double Restore_marginTop=marginTop*Judge_Proportion_y();
		double Restore_width=width*Judge_Proportion_x();
		double Restore_height=height*Judge_Proportion_y();
		
		int lay_name1,lay_name2;
		
		lay_name1=check_rule(layoutName1);
		lay_name2=check_rule(layoutName2);
		
		// Textsize is set as given, in sp, without the proportion scaling that Restore_textsize
		// applies.
		if(view instanceof Button)
		{
			((Button)view).setTextSize(TypedValue.COMPLEX_UNIT_SP,Textsize);
		}
		
		// Button, EditText, CheckBox and CheckedTextView are TextView subclasses, so they also
		// pass here and get txt_contex as their text when it is non-null.
		if(view instanceof TextView)
		{
			((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_SP,Textsize);
			if(txt_contex!=null)
			((TextView)view).setText(txt_contex);
		}
		
		if(view instanceof EditText)
		{
			((EditText)view).setTextSize(TypedValue.COMPLEX_UNIT_SP,Textsize);
		}
		
		if(view instanceof CheckBox)
		{
			((CheckBox)view).setTextSize(TypedValue.COMPLEX_UNIT_SP,Textsize);
		}
		
		if(view instanceof CheckedTextView)
		{
			((CheckedTextView)view).setTextSize(TypedValue.COMPLEX_UNIT_SP,Textsize);
		}
		
		// Both rules anchor to the same id layoutName; if both codes map to the same verb, the
		// second addRule replaces the first.
		RelativeLayout.LayoutParams layoutParams1= new RelativeLayout.LayoutParams((int)Restore_width,((int)Restore_height));
		layoutParams1.addRule(lay_name1,layoutName);
		layoutParams1.addRule(lay_name2,layoutName);
		layoutParams1.leftMargin=(int)Restore_marginLeft;
		layoutParams1.topMargin=(int)Restore_marginTop;
		view.setLayoutParams(layoutParams1);	
		
	}
	
	/**
	 * Same layout scaling as the text variant, but changes only the layout parameters, not text
	 * size or text.
	 */
	public void Restore_view(int width, int height, int marginLeft, int marginTop,
			int layoutName1, int layoutName2, int layoutName,String txt_contex, View view) {
		
		double Restore_marginLeft=marginLeft*Judge_Proportion_x();
		double Restore_marginTop=marginTop*Judge_Proportion_y();
		double Restore_width=width*Judge_Proportion_x();
		double Restore_height=height*Judge_Proportion_y();
		
		int lay_name1,lay_name2;
		lay_name1=check_rule(layoutName1);
		lay_name2=check_rule(layoutName2);
		
		RelativeLayout.LayoutParams layoutParams1= new RelativeLayout.LayoutParams((int)Restore_width,((int)Restore_height));
		layoutParams1.addRule(lay_name1,layoutName);
		layoutParams1.addRule(lay_name2,layoutName);
		layoutParams1.leftMargin=(int)Restore_marginLeft;
		layoutParams1.topMargin=(int)Restore_marginTop;
		view.setLayoutParams(layoutParams1);	
	}
	
	/**
	 * Variant for container views, with the same scaling and rules.
	 */
	public void Restore_layout(int width, int height, int marginLeft, int marginTop,
			int layoutName1, int layoutName2, int layoutName,ViewGroup view) {
		
		double Restore_marginLeft=marginLeft*Judge_Proportion_x();
		double Restore_marginTop=marginTop*Judge_Proportion_y();
		double Restore_width=width*Judge_Proportion_x();
		double Restore_height=height*Judge_Proportion_y();
		
		int lay_name1,lay_name2;
		lay_name1=check_rule(layoutName1);
		lay_name2=check_rule(layoutName2);
		
		RelativeLayout.LayoutParams layoutParams1= new RelativeLayout.LayoutParams((int)Restore_width,((int)Restore_height));
		layoutParams1.addRule(lay_name1,layoutName);
		layoutParams1.addRule(lay_name2,layoutName);
		layoutParams1.leftMargin=(int)Restore_marginLeft;
		layoutParams1.topMargin=(int)Restore_marginTop;
		view.setLayoutParams(layoutParams1);	
	}
	
	// Maps the layout codes used by callers to RelativeLayout rule verbs; other values pass through unchanged
	private int check_rule(int layName){
		
		// Example: code 11 becomes BELOW, placing the view under the anchor; code 5 is used as a
		// rule verb as it is.
		if(layName==0)
		{
			layName=RelativeLayout.ALIGN_TOP;
		}
		else if(layName==1)
		{
			layName=RelativeLayout.ALIGN_BOTTOM;
		}
		else if(layName==2)
		{
			layName=RelativeLayout.ALIGN_LEFT;
		}
		else if(layName==3)
		{
			layName=RelativeLayout.ALIGN_RIGHT;
		}
		else if(layName==10)
		{
			layName=RelativeLayout.ABOVE;
		}
		else if(layName==11)
		{
			layName=RelativeLayout.BELOW;
		}
		else if(layName==12)
		{
			layName=RelativeLayout.LEFT_OF;
		}
		else if(layName==13)
		{
			layName=RelativeLayout.RIGHT_OF;
		}
				
		return layName;
	}

}
