/*
 * Empty subclass of UseCase that both login use cases extend to call exec.
 */
package com.zalretor.android.jarvis.login.domain.usecase;

import com.zalretor.android.jarvis.base.UseCase;

public class LoginUseCase extends UseCase {
}
