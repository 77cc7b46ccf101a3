/*
 * Runs a demo of TeleditClient. main creates one Test, and its test() starts a TestThread. That
 * thread sends an ITEMSEND request made of semicolon-separated key=value pairs, prints a
 * millisecond timestamp and the returned string, then sleeps one second. main returns right after
 * starting the thread, and the JVM keeps running until that non-daemon thread ends.
 */
package kr.co.altetra.rnd;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import kr.co.altetra.rnd.exception.MalFormattedParamException;

public class Test {
    public void test(){
        new TestThread(this).start();
    }
    static class TestThread extends Thread{
        String output = "";
        Test test = null;
        TestThread(Test test){
            this.test = test;
        }

        public void run(){
            // A bound of 1 gives a single request; raising it repeats the send, the print and a
            // one-second pause each round.
            for (int i = 0; i < 1; i++) {
                // Teledit Client 관련 예제
                long time=System.currentTimeMillis();
                // The current milliseconds are appended after the OrderId value, so each run
                // builds a different order id.
                String str = new StringBuffer( "ItemType=Amount;ItemCount=1;ItemInfo=1|618|1|1270000000|test;SERVICE=TELEDIT;DstAddr=01000000000;Iden=900101;Carrier=SKT;OrderId=sampleorder").append( time ).toString();
                String str2 = "ID=YOUR_CP_ID;PWD=YOUR_CP_PASSWORD;Carrier=SKT;ItemType=Amount;DstAddr=01000000000;SERVICE=TELEDIT;ItemCount=1;ItemInfo=1|0|1|12S2Mq0000|sampleitem;Iden=900101";

                // Uses the no-argument constructor, so the property file location is whatever
                // Initializer already holds.
                output = new TeleditClient().itemSend(str2);

                Calendar cal = Calendar.getInstance();
                SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
                String ndt = formatter1.format(cal.getTime());
                System.out.println(ndt);

                System.out.println(output);

                // sleep is static; calling it through this still pauses the current thread.
                try{this.sleep(1000);}
                catch(InterruptedException ie){
                    ie.printStackTrace();
                }

            }

        }
    }

    public static void main(String[] args) throws IOException, MalFormattedParamException {
        Test[] tests = new Test[1];


        for( int i=0 ; i<tests.length ; ++i ){
            tests[i]= new Test();
            tests[i].test();
        }

        String str = "ID=YOUR_TEST_ID;PWD=YOUR_TEST_PASSWORD;ItemType=Amount;ItemCount=1;ItemInfo=1|1|1|1270000000|test;SERVICE=TELEDIT;DstAddr=01011112222;Iden=9001011234567;Carrier=LGT";
    }
}
