/*
 * Infinispan interceptor that drops cache writes on a passive high-availability node. Put,
 * put-map, remove, replace, clear and rollback commands go on down the interceptor chain only when
 * isMutationAllowed permits. Otherwise the command stops here and null is returned with no error,
 * so the caller sees neither a change nor an exception. Commands not overridden here are not
 * checked.
 */
package com.zaldetra.truesight.platform.components.cache;

import com.zaldetra.truesight.api.properties.AppProperties;

import org.infinispan.commands.tx.RollbackCommand;
import org.infinispan.commands.write.ClearCommand;
import org.infinispan.commands.write.PutKeyValueCommand;
import org.infinispan.commands.write.PutMapCommand;
import org.infinispan.commands.write.RemoveCommand;
import org.infinispan.commands.write.ReplaceCommand;
import org.infinispan.context.InvocationContext;
import org.infinispan.context.impl.TxInvocationContext;
import org.infinispan.interceptors.base.BaseCustomInterceptor;
import org.infinispan.util.logging.Log;
import org.infinispan.util.logging.LogFactory;

public class HighAvailabilityCacheInterceptor extends BaseCustomInterceptor {
  private static final Log LOGGER = LogFactory.getLog(HighAvailabilityCacheInterceptor.class);

  @Override
  protected Log getLog() {
    return LOGGER;
  }



  @Override
  public Object visitPutKeyValueCommand(InvocationContext ctx, PutKeyValueCommand cmd) throws Throwable {
   if(isMutationAllowed()) {
     return invokeNextInterceptor(ctx, cmd);
   } else {
     // Returning null skips the rest of the chain, so the write is not applied and the caller gets
     // null back.
     return null;
   }
  }

  @Override
  public Object visitPutMapCommand(InvocationContext ctx, PutMapCommand cmd) throws Throwable {
   if(isMutationAllowed()) {
     return invokeNextInterceptor(ctx, cmd);
   } else {
     return null;
   }
  }

  @Override
  public Object visitRemoveCommand(InvocationContext ctx, RemoveCommand cmd) throws Throwable {
    if(isMutationAllowed()){
      return invokeNextInterceptor(ctx, cmd);
    } else {
      return null;
    }
  }
 
  @Override
  public Object visitReplaceCommand(InvocationContext ctx, ReplaceCommand cmd) throws Throwable {
    if(isMutationAllowed()) {
      return invokeNextInterceptor(ctx, cmd);
    } else {
      return null;
    }
  }
 
  @Override
  public Object visitClearCommand(InvocationContext ctx, ClearCommand cmd) throws Throwable {
    if(isMutationAllowed()) {
      return invokeNextInterceptor(ctx, cmd);
    } else {
      return null;
    }
  }
 
  @Override
  public Object visitRollbackCommand(TxInvocationContext ctx, RollbackCommand cmd) throws Throwable {
    // Rollbacks are blocked as well on a passive node, so a transaction started there is not
    // rolled back through this chain.
    if(isMutationAllowed()) {
      return invokeNextInterceptor(ctx, cmd);
    } else {
      return null;
    }
  }
 
 
  /**
   * False only when HA is enabled and this node is not active; standalone and active nodes always
   * allow writes. The check is read again from AppProperties on every command.
   */
  private boolean isMutationAllowed() {
    boolean retStatus = true;
    if( AppProperties.getInstance().isHAEnabled() && !AppProperties.getInstance().isHANodeActive()) {
      retStatus = false;
    }
    return retStatus;
  }
}
