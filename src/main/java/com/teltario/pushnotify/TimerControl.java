/*
 * Runs a repeating daemon java.util.Timer task that counts its runs and passes the configured
 * trigger type to a listener. StartTimer always discards the old Timer and task and schedules
 * fresh ones, so delay and period changes take effect on the next start. The trigger type is read
 * on every run, so a change to it applies at once.
 */
package com.teltario.pushnotify;

import java.util.Timer;
import java.util.TimerTask;

public class TimerControl{
    public interface TriggerListener{
        void Trigger(int iTriggerType,int iValue);
    }
    private TriggerListener m_TriggerListener=null;
    private Timer timer =null;
    private TimerTask task=null;
    private int iFirstDelaySec =1000; //begin time to start timer task
    private int iTimerPeriod =1000; //time period between tasks
    private int iTriggerType=0xff; //type of trigger listener
    private int iTriggerTimes=0; //times to trigger the task

    public TimerControl() {
        timer = new Timer(true);
    }
    /**
     * The delay and period are passed to Timer.schedule in milliseconds, so runs are spaced from
     * the end of each run, not at a fixed rate.
     */
    public void StartTimer(){
        StopTimer();
        timer = new Timer(true);
        InitialTask();
        iTriggerTimes=0;
        timer.schedule(task, iFirstDelaySec, iTimerPeriod);
    }

    public void StopTimer() {
        if(task!=null){
            task.cancel();
        }
        // Ends the Timer thread; the next start creates a new one.
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        iTriggerTimes=0;
   }
   public void setTriggerListener(TriggerListener snListener){
        m_TriggerListener=snListener;
   }

    public void SetFirstDelaySec(int iFirstDelaySec) {
        this.iFirstDelaySec = iFirstDelaySec;
    }

    public void SetTimerPeriod(int iTimerPeriod) {
        this.iTimerPeriod = iTimerPeriod;
    }

    public void SetTriggerType(int iTriggerType) {
        this.iTriggerType = iTriggerType;
    }

    public int GetTriggerTimes() {
        return iTriggerTimes;
    }

    private void InitialTask(){
        // A cancelled TimerTask cannot be scheduled again, so each start builds a new one.
        task=new TimerTask() {
            @Override
            public void run() {
                iTriggerTimes++;
                if(m_TriggerListener!=null){
                    m_TriggerListener.Trigger(iTriggerType,0);
                }
            }
        };
    }
}
