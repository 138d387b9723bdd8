/*
 * Tests the order and failure rules of SequentialDispatchQueue and Dispatcher with operations that
 * append strings to a shared log. add wraps one append as an Operation. composite builds a
 * CompositeOperation whose operations append each entry in turn and whose onComplete appends
 * "done". The logs are synchronized lists because the operations may run on a thread other than
 * the test's.
 */
package com.galvemex.platformabstraction.threading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SequentialDispatchQueueTest {

    private static Operation add(List<String> log, String entry) {
        return () -> log.add(entry);
    }

    /**
     * getOperations builds a new list on each call, with one operation per entry in the order
     * given.
     */
    private static CompositeOperation composite(List<String> log, String... entries) {
        return new CompositeOperation() {
            @Override
            public ArrayList<Operation> getOperations() {
                ArrayList<Operation> operations = new ArrayList<>();
                for (String entry : entries) {
                    operations.add(add(log, entry));
                }
                return operations;
            }

            @Override
            public void onComplete() {
                log.add("done");
            }
        };
    }

    @Test
    public void queueRunsOperationsInOrderAndWaitsWhenAsked() {
        // Synchronized so that appends from the queue's thread are seen by the assertions on the
        // test thread.
        List<String> log = Collections.synchronizedList(new ArrayList<>());
        SequentialDispatchQueue queue = new SequentialDispatchQueue("Core");

        queue.enqueue(add(log, "a"));
        queue.enqueueComposite(composite(log, "b", "c"));
        // waiting from inside the queue runs the work at once instead of blocking the queue
        queue.enqueueAndWait(() -> queue.enqueueAndWait(add(log, "d")));
        // The queue is sequential and this last call waits, so every earlier operation has run
        // before the check below.
        queue.enqueueCompositeAndWait(composite(log, "e"));
        queue.shutdown();

        // Seven entries: a, then b and c followed by their composite's done, then the nested d,
        // then e and its done.
        assertEquals(Arrays.asList("a", "b", "c", "done", "d", "e", "done"), log);
    }

    @Test
    public void dispatcherCompletesCompositeAfterAllItsOperations() {
        List<String> log = Collections.synchronizedList(new ArrayList<>());
        Dispatcher dispatcher = new Dispatcher();

        // Five entries are expected: a, b, c, done and d. Only positions 3 and 4 are checked, so
        // done must follow all three operations and d must follow done.
        dispatcher.dispatchCompositeAndWait(composite(log, "a", "b", "c"));
        dispatcher.dispatchAndWait(add(log, "d"));

        assertEquals(5, log.size());
        assertEquals("done", log.get(3));
        assertEquals("d", log.get(4));
    }

    @Test
    public void dispatcherReportsAFailedOperationInsteadOfCompletingTheComposite() {
        List<String> log = Collections.synchronizedList(new ArrayList<>());
        CompositeOperation failing = new CompositeOperation() {
            @Override
            public ArrayList<Operation> getOperations() {
                ArrayList<Operation> operations = new ArrayList<>();
                operations.add(add(log, "a"));
                // Throws on purpose, so this composite fails part way through.
                operations.add(() -> { throw new IllegalStateException("b failed"); });
                return operations;
            }

            @Override
            public void onComplete() {
                log.add("done");
            }
        };

        try {
            new Dispatcher().dispatchCompositeAndWait(failing);
            fail();
        } catch (Exception e) {
            // the operation's exception comes wrapped, as from dispatchAndWait
            assertEquals("b failed", e.getCause().getMessage());
        }
        // Only "a" is logged: nothing runs after the failing operation, and onComplete never
        // appends "done".
        assertEquals(Collections.singletonList("a"), log);
    }
}
