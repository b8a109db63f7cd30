/*
 * Keeps a Spring bean factory in a static field that Spring fills through setBeanFactory. getBean
 * therefore works only after some subclass bean is initialised, and the last factory set is the
 * one used.
 */
package net.fenrilia.factory;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

public abstract class AbstractFactory implements BeanFactoryAware {

    private static BeanFactory bf = null;

    public void setBeanFactory(BeanFactory value) throws BeansException {
        bf = value;
    }

    public static Object getBean(String name) {
        return bf.getBean(name);
    }
}
