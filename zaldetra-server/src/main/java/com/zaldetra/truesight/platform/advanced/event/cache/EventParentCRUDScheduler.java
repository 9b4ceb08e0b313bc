/*
 * Batches requests to add or remove group terms on event parents and applies them on a timer.
 * Callers put EventParentCRUDDTO objects on a shared DelayQueue through the singleton. A
 * TSTaskScheduler started in the private constructor runs the task, which drains the expired
 * requests, merges them per parent ID into an add map and a remove map, and passes each map to
 * EsParentLookUpUtil. The scheduler starts as soon as the class is initialised, because the static
 * field initialisers create SINGLETON.
 */
package com.zaldetra.truesight.platform.advanced.event.cache;

import com.zaldetra.truesight.api.advanced.event.cache.EsParentLookUp;
import com.zaldetra.truesight.api.advanced.event.cache.dto.EventParentCRUDDTO;
import com.zaldetra.truesight.api.properties.AppProperties;
import com.zaldetra.truesight.api.scheduler.TSSchedulerTask;
import com.zaldetra.truesight.api.scheduler.TSTaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.DelayQueue;

public class EventParentCRUDScheduler
{
    /**
     * A DelayQueue hands out an element only after its delay has expired. The queue and
     * schedulerTask must be initialised before SINGLETON, because the constructor reads
     * schedulerTask.
     */
    private static final BlockingQueue<EventParentCRUDDTO> queue = new DelayQueue<EventParentCRUDDTO>();
    private static final EventParentCRUDSchedulerTask schedulerTask = new EventParentCRUDSchedulerTask(queue);
    private static final EventParentCRUDScheduler SINGLETON = new EventParentCRUDScheduler();

    private EventParentCRUDScheduler()
    {
        // The run period comes from the eventparentcrudperiod property, with 100 used when it is
        // not set.
        final TSTaskScheduler t = new TSTaskScheduler(EventParentCRUDScheduler.schedulerTask, 1000L,
            AppProperties.getInstance().getPropertyAsInt("eventparentcrudperiod", 100));
        t.start();
    }

    public static EventParentCRUDScheduler getInstance()
    {
        return EventParentCRUDScheduler.SINGLETON;
    }

    /**
     * The DelayQueue is unbounded, so offer never blocks and the request waits here until the next
     * run after its delay expires.
     */
    public void addEventParentObj(final EventParentCRUDDTO endto)
    {
        queue.offer(endto);
    }

    private static class EventParentCRUDSchedulerTask extends TSSchedulerTask
    {
        BlockingQueue<EventParentCRUDDTO> queue;

        public EventParentCRUDSchedulerTask(final BlockingQueue<EventParentCRUDDTO> queue)
        {
            this.queue = queue;
        }

        @Override
        public void run()
        {
            final List<EventParentCRUDDTO> eveNotifyObjectL = new ArrayList<EventParentCRUDDTO>();
            final Map<String, EventParentCRUDDTO> addTermsParentToEntityMap = new HashMap<String, EventParentCRUDDTO>();
            final Map<String, EventParentCRUDDTO> deleteTermsParentToEntityMap = new HashMap<String, EventParentCRUDDTO>();
            // drainTo moves only the expired elements; requests whose delay has not yet passed
            // stay for a later run.
            queue.drainTo(eveNotifyObjectL);
            eveNotifyObjectL.stream().forEach(eveParentDTO ->
            {
                if (eveParentDTO.getMode() == EventParentCRUDDTO.MODE.ADD_TERMS)
                {
                    eveParentDTO.getParentSet().stream().forEach(parentId ->
                    {
                        // The first DTO seen for a parent becomes its holder. A later DTO for the
                        // same parent gives that parent a holder of its own with the terms of both,
                        // so the other parents of the first DTO keep only their own terms.
                        if (!addTermsParentToEntityMap.containsKey(parentId))
                        {
                            addTermsParentToEntityMap.put(parentId, eveParentDTO);
                        }
                        else
                        {
                            final EventParentCRUDDTO epdto = new EventParentCRUDDTO();
                            final Set<String> terms = new HashSet<String>(addTermsParentToEntityMap.get(parentId).getTermSet());
                            terms.addAll(eveParentDTO.getTermSet());
                            epdto.setTermSet(terms);
                            addTermsParentToEntityMap.put(parentId, epdto);
                        }
                    });
                }
                else if (eveParentDTO.getMode() == EventParentCRUDDTO.MODE.REMOVE_TERMS)
                {
                    eveParentDTO.getParentSet().stream().forEach(parentId ->
                    {
                        if (!deleteTermsParentToEntityMap.containsKey(parentId))
                        {
                            deleteTermsParentToEntityMap.put(parentId, eveParentDTO);
                        }
                        else
                        {
                            // The merged holder carries only a term set, which is the only part
                            // the term methods read from it.
                            final EventParentCRUDDTO epdto = new EventParentCRUDDTO();
                            final Set<String> terms = new HashSet<String>(deleteTermsParentToEntityMap.get(parentId).getTermSet());
                            terms.addAll(eveParentDTO.getTermSet());
                            epdto.setTermSet(terms);
                            deleteTermsParentToEntityMap.put(parentId, epdto);
                        }
                    });
                }
            });
            // The parent set passed is the map's own key set, so each parent given to
            // addAssociateTerm has an entry to read terms from.
            if (addTermsParentToEntityMap != null && addTermsParentToEntityMap.size() > 0)
            {
                EsParentLookUpUtil.addAssociateTerm(EsParentLookUp.ASSOCIATED_TERMS.GROUP,
                    addTermsParentToEntityMap, addTermsParentToEntityMap.keySet());
            }
            // Removals run after additions on the same cached objects, so a term both added and
            // removed in one run ends up removed.
            if (deleteTermsParentToEntityMap != null && deleteTermsParentToEntityMap.size() > 0)
            {
                EsParentLookUpUtil.deleteAssociateTerm(EsParentLookUp.ASSOCIATED_TERMS.GROUP,
                    deleteTermsParentToEntityMap, deleteTermsParentToEntityMap.keySet());
            }
        }
    }
}
