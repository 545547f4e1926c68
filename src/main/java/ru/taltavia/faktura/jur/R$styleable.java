/*
 * Holds fixed int arrays of resource identifiers, one per named group, assigned once in the static
 * initializer below. Android code can pass such an array to obtainStyledAttributes, and the
 * position of each id in its array is the index under which its value is read back.
 */
package ru.taltavia.faktura.jur;

public final class R$styleable {
  public static final int[] AccountsMultiChoiceControl;
  
  public static final int[] BottomNavigationLayout;
  
  public static final int[] BottomSwipeLayout;
  
  public static final int[] ExpandableLayout;
  
  public static final int[] RobotoTextView;
  
  public static final int[] RoundedImageView;
  
  public static final int[] SwipeItemLayout;
  
  public static final int[] SwipeRefreshExtendLayout;
  
  public static final int[] ValidateControl;
  
  static {
    AccountsMultiChoiceControl = new int[] { 2130969330 };
    BottomNavigationLayout = new int[] { 2130969213 };
    BottomSwipeLayout = new int[] { 2130969245 };
    ExpandableLayout = new int[] { 2130968773 };
    RobotoTextView = new int[] { 2130968968, 2130968993 };
    // Order matters here and in every array: readers index by position, so inserting or reordering
    // ids shifts the meaning of every later index.
    RoundedImageView = new int[] { 
        16843037, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 
        2130969320, 2130969321, 2130969322 };
    SwipeItemLayout = new int[] { 2130968612, 2130968824, 2130968881 };
    SwipeRefreshExtendLayout = new int[] { 2130968871, 2130969294 };
    ValidateControl = new int[] { 2130968985, 2130969034, 2130969035, 2130969036, 2130969211, 2130969235, 2130969308, 2130969551 };
  }
}
