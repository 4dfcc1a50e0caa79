/*
 * Counter whose methods all synchronize on the instance: acquire adds one, release subtracts one
 * only while the count is above zero, and setCount overwrites the value.
 */
package macromedia.jdbc.sybase.tds;

/**A synchronized counter that never drops below zero.
 */
public class UsageCounter 
{
    private static String footprint="$Revision$";
    private int count; 
    boolean inUse =false; 

    UsageCounter(){
        super();
        count = 0;
    }

    final synchronized void acquire() {
        count++;
    }

    final synchronized void release(){
        if(count>0)
            count --;
    }

    final synchronized void setCount(int i){
        count = i;
    }

    final synchronized int getCount(){
        return count;
    }
}
