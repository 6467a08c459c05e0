package com.mx.garralia.navigation;

/**
 * One step of a tile's carousel: the tile switches to the dial's next entry, and the step comes
 * again after the controller's delay.
 */
final class CarouselTask implements Runnable {
	final CarouselController controller;

	CarouselTask(CarouselController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		QuickDialCarouselItem next = controller.item.advanceCarousel();
		controller.view.switcher.setImageDrawable(MxHomeView.getIconDrawable(next));
		controller.view.title.setText(next.title);
		controller.homeView.postDelayed(this, controller.delay);
	}
}
