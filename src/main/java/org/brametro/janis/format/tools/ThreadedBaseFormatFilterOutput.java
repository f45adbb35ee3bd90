/*
 * Decorates a BaseFormatFilterOutput so that put, commit, rollback and setOverwriteRelativesRefs
 * return at once. Each call becomes a Value pushed onto a queue of capacity 15. A consumer thread,
 * started by the constructor, pulls the values and replays them on the decorated output. Because
 * the work happens later on another thread, failures of the decorated output never reach the
 * caller; they are logged with the value's FormatRefs and Location and sent to the
 * ImportEventSender. close drains the queue, stops the thread and closes the decorated output, and
 * once the queue is closed every queuing method throws.
 */
package org.brametro.janis.format.tools;

import org.brametro.janis.data.Data;
import org.brametro.janis.database.BaseException;
import org.brametro.janis.database.BaseFormatFilterOutput;
import org.brametro.janis.db.AbsoluteRefs;
import org.brametro.janis.db.RelativesRefs;
import org.brametro.janis.format.FormatFilterOutputException;
import org.brametro.janis.format.FormatRefs;
import org.brametro.janis.format.Location;

/**
 * La méthode put() de la classe BaseFormatFilterOutput peut prendre beaucoup
 * plus de temps que les autres du fait de la validation du Data ajouté. Pour
 * éviter que le parsing ne soit ralenti dans ces cas-là, la classe
 * BaseFormatFilterOutput peut être appelée depuis la méthode put() d'une
 * instance de cette classe qui se charge de transmettre ensuite les appels dans
 * un thread spécifique. Le parsing peut donc continuer sans délai.
 */
public class ThreadedBaseFormatFilterOutput extends BaseFormatFilterOutputDecorator implements Runnable
{
  /**
   * One queued call. controlCode, set by whichever constructor is used, says which decorated
   * method to run; the fields that code does not need stay null.
   */
  private static class Value
  {
    public static final int CTRL_PUT=1;
    public static final int CTRL_COMMIT=2;
    public static final int CTRL_ROLLBACK=3;
    public static final int CTRL_SET_OVERWRITE_REL_REFS=4;

    public int controlCode;
    public AbsoluteRefs refs;
    public RelativesRefs relativesRefs;
    public Data data;
    public FormatRefs formatRefs;
    public Location location;

    public Value(final AbsoluteRefs refs, final Data data, final FormatRefs formatRefs, final Location location)
    {
      this.controlCode=CTRL_PUT;
      this.refs=refs;
      this.relativesRefs=null;
      this.data=data;
      this.formatRefs=formatRefs;
      this.location=location;
    }

    public Value(final int controlCode)
    {
      this.controlCode=controlCode;
      this.refs=null;
      this.relativesRefs=null;
      this.data=null;
      this.formatRefs=null;
      this.location=null;
    }
    
    public Value(final RelativesRefs overwriteRefs)
    {
      this.controlCode=CTRL_SET_OVERWRITE_REL_REFS;
      this.refs=null;
      this.relativesRefs=overwriteRefs;
      this.refs=null;
      this.data=null;
      this.formatRefs=null;
      this.location=null;
    }
  }

  private final ImportLogger importLogger;
  private final ImportEventSender importEventSender;

  /**
   * Started in the constructor and ended by close, which closes the queue so that run leaves its
   * loop.
   */
  private final Thread consumerThread;

  private static final int QUEUE_CAPACITY=15;
  private final ConsumerProducerQueue queue;

  public ThreadedBaseFormatFilterOutput(final ImportEventSender importEventSender, final BaseFormatFilterOutput baseFormatFilterOutput, final ImportLogger importLogger)
  {
    super(baseFormatFilterOutput);
    this.importEventSender=importEventSender;
    this.importLogger=importLogger;
    this.queue=new ConsumerProducerQueue(QUEUE_CAPACITY);
    consumerThread=new Thread(this,"ThreadedBFFO");
    consumerThread.start();
  }

  /**
   * Waits for the queue to drain and the consumer thread to end, then closes
   * the decorated output.
   */
  @Override
  public void close() throws BaseException
  {
    importLogger.message("Delayed CLOSE : waiting for consumer thread to empty queue");
    // Polls once per second, logging a dot each time, until the consumer has taken every queued
    // value. An interruption is logged and the wait goes on.
    while(!queue.isEmpty())
    {
      try
      {
        Thread.sleep(1000);
      }
      catch(final InterruptedException e)
      {
        importLogger.message("Sleep interrupted !");
      }
      importLogger.message(".");
    }
    importLogger.message(" OK");
    // Closing the queue ends the consumer's loop. join then waits for any value still being
    // processed, so the decorated output is closed only after the last replayed call finishes.
    queue.close();
    importLogger.message("Delayed CLOSE : waiting for consumer thread to die");
    try
    {
      consumerThread.join();
    }
    catch(final InterruptedException e)
    {
      importLogger.message("Join interrupted !");
    }
    baseFormatFilterOutput.close();
  }

  /**
   * Returns queue's capacity.
   */
  public int getQueueCapacity()
  {
    return queue.getCapacity();
  }

  /**
   * Returns number used in queue.
   */
  public int getQueueUsed()
  {
    // Once close has run, the queue is reported as empty.
    if(queue.isOpen())
    {
      return queue.getUsed();
    }
    else
    {
      // queue closed : report it as empty.
      return 0;
    }
  }

  @Override
  public void put(final AbsoluteRefs refs, final Data data, final FormatRefs formatRefs, final Location location) throws FormatFilterOutputException
  {
    if(!queue.isOpen())
    {
      throw new FormatFilterOutputException(new IllegalStateException("Queue is closed"));
    }
    // refs and formatRefs are queued as clones, while data and location are queued as given. A
    // null refs or formatRefs throws NullPointerException here.
    final Value v=new Value(refs.clone(),data,formatRefs.clone(),location);
    queue.push(v);
  }

  @Override
  public void commit() throws BaseException
  {
    if(!queue.isOpen())
    {
      throw new BaseException(new IllegalStateException("Queue is closed"));
    }
    final Value v=new Value(Value.CTRL_COMMIT);
    queue.push(v);
  }

  @Override
  public void rollback() throws BaseException
  {
    if(!queue.isOpen())
    {
      throw new BaseException(new IllegalStateException("Queue is closed"));
    }
    final Value v=new Value(Value.CTRL_ROLLBACK);
    queue.push(v);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void setOverwriteRelativesRefs(final RelativesRefs relRefs)
  {
    if(!queue.isOpen())
    {
      // Throws an unchecked exception because this method declares no checked one, unlike put,
      // commit and rollback.
      throw new IllegalStateException("Queue is closed");
    }
    final Value v=new Value(relRefs);
    queue.push(v);
  }

  /**
   * Consumer thread.
   */
  @Override
  public void run()
  {
    while(queue.isOpen())
    {
      final Value v=(Value)queue.pull();
      // pull can yield null; the loop skips it and checks again whether the queue is still open.
      if(v==null)
      {
        continue;
      }

      try
      {
        switch(v.controlCode)
        {
          case Value.CTRL_PUT:
            baseFormatFilterOutput.put(v.refs,v.data,v.formatRefs,v.location);
            break;
          case Value.CTRL_COMMIT:
            baseFormatFilterOutput.commit();
            break;
          case Value.CTRL_ROLLBACK:
            baseFormatFilterOutput.rollback();
            break;
          case Value.CTRL_SET_OVERWRITE_REL_REFS:
            baseFormatFilterOutput.setOverwriteRelativesRefs(v.relativesRefs);
            break;
          default:
            // This is caught by the Throwable handler below, so an unknown code is logged and
            // reported like any other failure and the thread keeps running.
            throw new RuntimeException("Unexpected control code : "+v.controlCode);
        }
      }
      catch(final FormatFilterOutputException e)
      {
        // Control values carry null formatRefs and location, so only put failures report a
        // position.
        importLogger.exception(e,v.formatRefs,v.location);
        importEventSender.exception(e);
      }
      catch(final Throwable t)
      {
        importLogger.exception(t,v.formatRefs,v.location);
        importEventSender.exception(t);
      }
    }
  }
}
