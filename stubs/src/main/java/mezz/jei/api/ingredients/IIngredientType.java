// Stand-in for JEI's IIngredientType (mezz.jei.api.ingredients): a kind of ingredient JEI lists.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
